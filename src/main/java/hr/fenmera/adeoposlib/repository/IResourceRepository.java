/*
 * Resource persistence: lookup by integration id or filter, a list that can be limited to active
 * resources, and single or bulk saves.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;

import java.util.List;

public interface IResourceRepository {
    Resource find(String integrationId);
    List<Resource> find(ResourceFilter filter);
    List<Resource> getAllResources(boolean activeOnly);
    Resource saveOrUpdate(Resource resource);
    void saveAll(List<Resource> resources);
}
