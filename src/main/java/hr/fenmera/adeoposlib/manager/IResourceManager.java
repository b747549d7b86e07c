/*
 * Declares how resources are read and written. find queries every time, while getResourceFromCache
 * and getCachedActiveResourceGroups read a shared cache. After saveOrUpdate or
 * updateResourceTaxes, callers call refreshCache so the cached reads pick up the change.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.ResourceGroup;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;

import java.util.List;

/**
 * Resources (articles) and their groups, with a cache for the sale screen.
 */
public interface IResourceManager {

    /** Matching resources in their order; the list may be changed by the caller. */
    List<Resource> find(ResourceFilter filter);

    /** The resource with this id from the cache (loaded on a miss), or null. */
    Resource getResourceFromCache(long resourceId);

    /** The groups holding at least one active resource, in the order the settings choose. */
    List<ResourceGroup> getCachedActiveResourceGroups();

    /**
     * Callers use the returned Resource rather than assuming the argument was changed in place.
     */
    Resource saveOrUpdate(Resource resource);

    /** Replaces the resource's tax links (RESOURCES_TAXES) with the given taxes. */
    void updateResourceTaxes(Resource resource, List<Tax> taxes);

    /** Drops the cache; it is rebuilt from the database on the next read. */
    void refreshCache();
}
