/*
 * Reads and writes Country rows through the DaoSession's CountryDao: lookup by integration id or
 * code, and single or bulk insert-or-replace.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.Country;
import hr.fenmera.adeoposlib.dao.generated.CountryDao;
import hr.fenmera.adeoposlib.dao.generated.DaoSession;

import java.util.List;

public class CountryRepository implements ICountryRepository {

    private final DaoSession daoSession;

    public CountryRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public Country find(String integrationId) {
        // unique() gives null on no match and throws if two rows share the integration id.
        return daoSession.getCountryDao().queryBuilder().where(
                CountryDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    /**
     * The code is the alpha-2 code (e.g. "HR"); the first match is returned, or null.
     */
    @Override
    public Country findByCode(String code) {
        return daoSession.getCountryDao().queryBuilder().where(
                CountryDao.Properties.Code.eq(code)
        ).limit(1).unique();
    }

    @Override
    public Country saveOrUpdate(Country country) {
        // insertOrReplace writes by primary key, and greenDAO sets the key on the entity, which is
        // returned.
        daoSession.getCountryDao().insertOrReplace(country);
        return country;
    }

    @Override
    public void saveAll(List<Country> countries) {
        // All rows are written in one transaction, so a failure leaves none of them written.
        daoSession.getCountryDao().insertOrReplaceInTx(countries);
    }
}
