/*
 * ResourceGroup persistence: lookup by id or integration id, the full list, and a single save.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.ResourceGroup;

import java.util.List;

public interface IResourceGroupRepository {
    ResourceGroup find(long id);
    ResourceGroup find(String integrationId);
    List<ResourceGroup> getAllResourceGroups();
    ResourceGroup saveOrUpdate(ResourceGroup resourceGroup);
}
