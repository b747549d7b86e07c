/*
 * Loads and saves taxes through the greenDAO session: all at once, by row key, by integration id,
 * or filtered by tax type and RS code. The filter query gathers one equality condition per set
 * field and hands them to Conditions.where before sorting.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.dao.generated.TaxDao;
import hr.fenmera.adeoposlib.repository.filter.TaxFilter;

import java.util.ArrayList;
import java.util.List;

public class TaxRepository implements ITaxRepository {

    private final DaoSession daoSession;

    public TaxRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public List<Tax> loadAll() {
        return daoSession.getTaxDao().loadAll();
    }

    @Override
    public Tax find(long id) {
        // load returns null when no tax has this key.
        return daoSession.getTaxDao().load(id);
    }

    @Override
    public Tax find(String integrationId) {
        // unique returns null when nothing matches and throws DaoException when several taxes
        // share the id.
        return daoSession.getTaxDao().queryBuilder().where(
                TaxDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    /**
     * Sorted by percent, lowest first.
     */
    @Override
    public List<Tax> find(TaxFilter filter) {
        List<WhereCondition> conditions = new ArrayList<>();
        // Each condition is an exact match, and null fields are skipped.
        if (filter.getTaxTypeId() != null) {
            conditions.add(TaxDao.Properties.TaxTypeId.eq(filter.getTaxTypeId()));
        }
        if (filter.getRsCode() != null) {
            conditions.add(TaxDao.Properties.RsCode.eq(filter.getRsCode()));
        }
        return Conditions.where(daoSession.getTaxDao().queryBuilder(), conditions)
                .orderAsc(TaxDao.Properties.Percent).list();
    }

    @Override
    public Tax saveOrUpdate(Tax tax) {
        // insertOrReplace overwrites a tax with the same key; the given object is returned.
        daoSession.getTaxDao().insertOrReplace(tax);
        return tax;
    }
}
