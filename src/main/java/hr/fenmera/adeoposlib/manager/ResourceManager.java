/*
 * Serves resources and resource groups from two caches built lazily and writes changes through the
 * repositories. getResourceFromCache fills a map from getAllResources(false) on first use, then
 * queries single ids for misses and caches what it finds. getCachedActiveResourceGroups keeps the
 * groups that hold at least one resource from getAllResources(true), sorted by name if the
 * settings ask for it. Both caches are guarded by this object's lock and are dropped together by
 * refreshCache. The write methods do not touch the caches, so callers call refreshCache after
 * them.
 */
package hr.fenmera.adeoposlib.manager;

import android.database.sqlite.SQLiteDatabase;

import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.ResourceGroup;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.preferences.ResourceGroupSortType;
import hr.fenmera.adeoposlib.repository.IResourceGroupRepository;
import hr.fenmera.adeoposlib.repository.IResourceLinkedResourcesRepository;
import hr.fenmera.adeoposlib.repository.IResourceRepository;
import hr.fenmera.adeoposlib.repository.IResourceTaxesRepository;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resources by id and the active groups are cached after the first read; refreshCache drops
 * them after resources change (resource screen, sync).
 */
public class ResourceManager implements IResourceManager {

    /**
     * Used only to wrap the delete and inserts of updateResourceTaxes in one transaction.
     */
    private final SQLiteDatabase db;
    /**
     * Read for the group sort setting each time the group cache is built, so a changed setting
     * takes effect only after refreshCache.
     */
    private final BasicData basicData;
    private final IResourceRepository resourceRepository;
    private final IResourceGroupRepository resourceGroupRepository;
    private final IResourceTaxesRepository resourceTaxesRepository;

    /**
     * Null means not built yet. Keyed by resource id; filled on the first getResourceFromCache
     * call and extended on misses.
     */
    private Map<Long, Resource> resourceCache;
    /**
     * Null until first requested. The same list instance is handed to every caller, so a caller
     * that changes it changes the cache.
     */
    private List<ResourceGroup> activeResourceGroupCache;

    public ResourceManager(SQLiteDatabase db, BasicData basicData, IResourceRepository resourceRepository, IResourceGroupRepository resourceGroupRepository,
                           IResourceTaxesRepository resourceTaxesRepository, IResourceLinkedResourcesRepository resourceLinkedResourcesRepository) {
        this.db = db;
        this.basicData = basicData;
        this.resourceRepository = resourceRepository;
        this.resourceGroupRepository = resourceGroupRepository;
        this.resourceTaxesRepository = resourceTaxesRepository;
    }

    /**
     * Not cached: every call queries the repository.
     */
    @Override
    public List<Resource> find(ResourceFilter filter) {
        return resourceRepository.find(filter);
    }

    /**
     * synchronized, so two threads cannot both build the map or add the same miss at the same
     * time. It shares its lock with the group cache and refreshCache.
     */
    @Override
    public synchronized Resource getResourceFromCache(long resourceId) {
        if (resourceCache == null) {
            resourceCache = new HashMap<>();
            for (Resource resource : resourceRepository.getAllResources(false)) {
                resourceCache.put(resource.getId(), resource);
            }
        }
        Resource resource = resourceCache.get(resourceId);
        // A miss, such as a resource saved after the map was built, is fetched by id and cached.
        // An id with no row returns null and is not cached, so each such call queries again.
        if (resource == null) {
            List<Resource> found = resourceRepository.find(new ResourceFilter().setId(resourceId));
            if (!found.isEmpty()) {
                resource = found.get(0);
                resourceCache.put(resourceId, resource);
            }
        }
        return resource;
    }

    @Override
    public synchronized List<ResourceGroup> getCachedActiveResourceGroups() {
        if (activeResourceGroupCache == null) {
            List<Long> groupIds = new ArrayList<>();
            // Group ids are collected once per resource, duplicates included. The contains check
            // below scans this whole list for every group.
            for (Resource resource : resourceRepository.getAllResources(true)) {
                groupIds.add(resource.getResourceGroupId());
            }
            List<ResourceGroup> groups = new ArrayList<>();
            for (ResourceGroup group : resourceGroupRepository.getAllResourceGroups()) {
                // Groups with no resource in that list are left out, and the repository's order is
                // kept unless the name sort below applies.
                if (groupIds.contains(group.getId())) {
                    groups.add(group);
                }
            }
            // The repository gives them by group order; the other choice is by name.
            if (basicData.getResourceGroupSortType() == ResourceGroupSortType.BY_NAME) {
                // String.valueOf turns a null name into "null", so the comparison never throws.
                // Names Pizza, drinks and Bar sort as Bar, drinks, Pizza, ignoring case.
                Collections.sort(groups, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
            }
            activeResourceGroupCache = groups;
        }
        return activeResourceGroupCache;
    }

    @Override
    public Resource saveOrUpdate(Resource resource) {
        return resourceRepository.saveOrUpdate(resource);
    }

    @Override
    public void updateResourceTaxes(Resource resource, List<Tax> taxes) {
        // The delete and the inserts commit together. If any save throws, endTransaction runs
        // without setTransactionSuccessful and rolls back, so the old tax links stay.
        db.beginTransaction();
        try {
            resourceTaxesRepository.deleteByResourceId(resource.getId());
            for (Tax tax : taxes) {
                resourceTaxesRepository.save(resource.getId(), tax.getId());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs only after a successful commit, because an exception skips it, so the resource
        // reloads its tax list from the new links the next time it is read.
        resource.resetResourcesTaxesList();
    }

    /**
     * Only drops the references; lists and resources already handed out keep their old contents.
     */
    @Override
    public synchronized void refreshCache() {
        resourceCache = null;
        activeResourceGroupCache = null;
    }
}
