/*
 * Keeps the links between resources and taxes. save adds one link row and deleteByResourceId
 * removes every link of one resource, so a resource's taxes can be rewritten by deleting its links
 * and then saving the new ones.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.ResourcesTaxes;
import hr.fenmera.adeoposlib.dao.generated.ResourcesTaxesDao;

public class ResourceTaxesRepository implements IResourceTaxesRepository {

    private final DaoSession daoSession;

    public ResourceTaxesRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Both columns are NOT NULL: activation passes a null id for a tax or resource it does not
     * know, and no link is stored for it.
     */
    @Override
    public void save(Long resourceId, Long taxId) {
        if (resourceId != null && taxId != null) {
            // A plain insert with a null key lets the database assign the key. Nothing here checks
            // whether the same pair is already stored.
            daoSession.getResourcesTaxesDao().insert(new ResourcesTaxes(null, resourceId, taxId));
        }
    }

    @Override
    public void deleteByResourceId(long resourceId) {
        // The delete runs as SQL. Matching ResourcesTaxes objects that are already loaded stay in
        // the session cache and are not detached.
        daoSession.getResourcesTaxesDao().queryBuilder().where(
                ResourcesTaxesDao.Properties.ResourceId.eq(resourceId)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
