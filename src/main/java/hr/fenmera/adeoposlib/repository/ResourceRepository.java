/*
 * Reads and writes resources through the greenDAO session. Both list queries collect conditions,
 * pass them with a fresh builder to Conditions.where, and sort ascending on ResourceOrder. Single
 * lookups go by integration id, and saves replace rows by key.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.ResourceDao;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists are sorted by the resources' own order and are mutable.
 */
public class ResourceRepository implements IResourceRepository {

    private final DaoSession daoSession;

    public ResourceRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public Resource find(String integrationId) {
        // unique returns null when nothing matches and throws DaoException if the integration id
        // is not unique.
        return daoSession.getResourceDao().queryBuilder().where(
                ResourceDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    @Override
    public List<Resource> find(ResourceFilter filter) {
        // Each set field adds one equality condition. With id set, the result holds at most one
        // resource but still comes back as a list.
        List<WhereCondition> conditions = new ArrayList<>();
        if (filter.getId() != null) {
            conditions.add(ResourceDao.Properties.Id.eq(filter.getId()));
        }
        if (filter.getVatTaxId() != null) {
            conditions.add(ResourceDao.Properties.VatTaxId.eq(filter.getVatTaxId()));
        }
        if (filter.getBarcode() != null) {
            conditions.add(ResourceDao.Properties.Barcode.eq(filter.getBarcode()));
        }
        if (filter.getCode() != null) {
            conditions.add(ResourceDao.Properties.Code.eq(filter.getCode()));
        }
        if (filter.getActive() != null) {
            // A null active value keeps both active and inactive resources.
            conditions.add(ResourceDao.Properties.IsActive.eq(filter.getActive()));
        }
        return Conditions.where(daoSession.getResourceDao().queryBuilder(), conditions)
                .orderAsc(ResourceDao.Properties.ResourceOrder).list();
    }

    @Override
    public List<Resource> getAllResources(boolean activeOnly) {
        List<WhereCondition> conditions = new ArrayList<>();
        // With activeOnly false, the condition list stays empty.
        if (activeOnly) {
            conditions.add(ResourceDao.Properties.IsActive.eq(true));
        }
        return Conditions.where(daoSession.getResourceDao().queryBuilder(), conditions)
                .orderAsc(ResourceDao.Properties.ResourceOrder).list();
    }

    @Override
    public Resource saveOrUpdate(Resource resource) {
        // Returns the same instance that was written, so calls can be chained.
        daoSession.getResourceDao().insertOrReplace(resource);
        return resource;
    }

    @Override
    public void saveAll(List<Resource> resources) {
        // Writes all resources in one transaction and replaces rows with the same key.
        daoSession.getResourceDao().insertOrReplaceInTx(resources);
    }
}
