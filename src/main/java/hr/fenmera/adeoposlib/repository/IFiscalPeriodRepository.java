/*
 * FiscalPeriod persistence: lookup by id or integration id, a full list, and single or bulk saves.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;

import java.util.List;

public interface IFiscalPeriodRepository {
    FiscalPeriod find(long id);
    FiscalPeriod find(String integrationId);
    List<FiscalPeriod> getAllFiscalPeriods();
    FiscalPeriod saveOrUpdate(FiscalPeriod fiscalPeriod);
    void saveAll(List<FiscalPeriod> fiscalPeriods);
}
