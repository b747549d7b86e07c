/*
 * Loads and stores FiscalPeriod rows: by primary key, by integration id, as a full list ordered
 * newest first, and by single or transactional bulk insert-or-replace.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodDao;

import java.util.List;

public class FiscalPeriodRepository implements IFiscalPeriodRepository {

    private final DaoSession daoSession;

    public FiscalPeriodRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public FiscalPeriod find(long id) {
        // load returns null when no row has this id.
        return daoSession.getFiscalPeriodDao().load(id);
    }

    @Override
    public FiscalPeriod find(String integrationId) {
        // limit(1) makes unique() return the first match instead of throwing when several rows
        // share the integration id.
        return daoSession.getFiscalPeriodDao().queryBuilder().where(
                FiscalPeriodDao.Properties.IntegrationId.eq(integrationId)
        ).limit(1).unique();
    }

    /**
     * Newest first: callers take index 0 as the current (or last closed) period.
     */
    @Override
    public List<FiscalPeriod> getAllFiscalPeriods() {
        // Id breaks ties between periods with the same OpenTime, so the higher id comes first.
        return daoSession.getFiscalPeriodDao().queryBuilder()
                .orderDesc(FiscalPeriodDao.Properties.OpenTime, FiscalPeriodDao.Properties.Id)
                .list();
    }

    @Override
    public FiscalPeriod saveOrUpdate(FiscalPeriod fiscalPeriod) {
        daoSession.getFiscalPeriodDao().insertOrReplace(fiscalPeriod);
        return fiscalPeriod;
    }

    @Override
    public void saveAll(List<FiscalPeriod> fiscalPeriods) {
        // The whole list is written in one transaction.
        daoSession.getFiscalPeriodDao().insertOrReplaceInTx(fiscalPeriods);
    }
}
