/*
 * Reads tax exemptions from the greenDAO session, filtered by active state and country. Each set
 * field becomes one equality condition; the conditions go with a fresh builder to
 * Conditions.where, and the result is sorted ascending on Code.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.TaxExemption;
import hr.fenmera.adeoposlib.dao.generated.TaxExemptionDao;
import hr.fenmera.adeoposlib.repository.filter.TaxExemptionFilter;

import java.util.ArrayList;
import java.util.List;

public class TaxExemptionRepository implements ITaxExemptionRepository {

    private final DaoSession daoSession;

    public TaxExemptionRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Sorted by code.
     */
    @Override
    public List<TaxExemption> find(TaxExemptionFilter filter) {
        List<WhereCondition> conditions = new ArrayList<>();
        if (filter.getActive() != null) {
            // A null active value keeps both active and inactive exemptions.
            conditions.add(TaxExemptionDao.Properties.IsActive.eq(filter.getActive()));
        }
        if (filter.getCountry() != null) {
            // The country must equal the stored value exactly.
            conditions.add(TaxExemptionDao.Properties.Country.eq(filter.getCountry()));
        }
        return Conditions.where(daoSession.getTaxExemptionDao().queryBuilder(), conditions)
                .orderAsc(TaxExemptionDao.Properties.Code).list();
    }
}
