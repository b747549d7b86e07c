/*
 * Stores links between two resources as rows of a join table, one row per ordered pair.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.ResourceLinkedResources;

public class ResourceLinkedResourcesRepository implements IResourceLinkedResourcesRepository {

    private final DaoSession daoSession;

    public ResourceLinkedResourcesRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * The pair has a unique index, so saving a link twice keeps one row.
     */
    @Override
    public void save(Long resourceId, Long linkedResourceId) {
        // The key is passed as null so the database assigns it. The two ids are stored in the
        // order given, so linking a to b and linking b to a make two rows.
        daoSession.getResourceLinkedResourcesDao().insertOrReplace(
                new ResourceLinkedResources(null, resourceId, linkedResourceId));
    }
}
