/*
 * Loads and saves resource groups through the greenDAO session: by row key, by integration id, or
 * as a list sorted on GroupOrder.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.ResourceGroup;
import hr.fenmera.adeoposlib.dao.generated.ResourceGroupDao;

import java.util.List;

public class ResourceGroupRepository implements IResourceGroupRepository {

    private final DaoSession daoSession;

    public ResourceGroupRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public ResourceGroup find(long id) {
        // load returns null when no group has this key.
        return daoSession.getResourceGroupDao().load(id);
    }

    @Override
    public ResourceGroup find(String integrationId) {
        return daoSession.getResourceGroupDao().queryBuilder().where(
                ResourceGroupDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    @Override
    public List<ResourceGroup> getAllResourceGroups() {
        // Sorted by ascending GroupOrder; SQLite puts groups with a NULL order first.
        return daoSession.getResourceGroupDao().queryBuilder()
                .orderAsc(ResourceGroupDao.Properties.GroupOrder).list();
    }

    @Override
    public ResourceGroup saveOrUpdate(ResourceGroup resourceGroup) {
        // insertOrReplace writes a new row or overwrites the row with the same key. The method
        // returns the same object it was given.
        daoSession.getResourceGroupDao().insertOrReplace(resourceGroup);
        return resourceGroup;
    }
}
