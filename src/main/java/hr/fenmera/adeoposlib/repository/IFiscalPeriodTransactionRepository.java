/*
 * FiscalPeriodTransaction persistence. The filtered find takes an optional limit (null for none)
 * and a sort direction. findByFiscalPeriodId lists one period's transactions, and the saves insert
 * or replace one row or many.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.repository.filter.FiscalPeriodTransactionFilter;

import java.util.List;

public interface IFiscalPeriodTransactionRepository {
    FiscalPeriodTransaction find(Long id);
    List<FiscalPeriodTransaction> findByFiscalPeriodId(long fiscalPeriodId);
    List<FiscalPeriodTransaction> find(FiscalPeriodTransactionFilter filter, Integer limit, boolean orderByDescending);
    FiscalPeriodTransaction saveOrUpdate(FiscalPeriodTransaction fiscalPeriodTransaction);
    void saveAll(List<FiscalPeriodTransaction> fiscalPeriodTransactions);
}
