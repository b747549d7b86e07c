/*
 * Contract implemented by FiscalPeriodManager: reads of periods and transactions, and saves that
 * take a sync flag and report failure as AdeoPOSException. The current shift is always the first
 * element of getAllFiscalPeriods. isShiftOpen and the current-period filter both rely on that
 * order.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.repository.filter.FiscalPeriodTransactionFilter;

import java.util.List;

/**
 * Fiscal periods (shifts) and their cash transactions (initial deposit, deposit, credit, state).
 */
public interface IFiscalPeriodManager {

    void setFiscalizationProvider(IFiscalizationProvider fiscalizationProvider);

    /** True while the newest fiscal period is not closed. */
    boolean isShiftOpen();

    /** Newest first: index 0 is the current (or the last closed) period. */
    List<FiscalPeriod> getAllFiscalPeriods();

    FiscalPeriod getFiscalPeriodById(long id);

    /** Saves the period; the error's code is the string resource to show. */
    void saveOrUpdateFiscalPeriod(FiscalPeriod fiscalPeriod, boolean syncRequired) throws AdeoPOSException;

    FiscalPeriodTransaction find(Long id);

    /** Oldest first. */
    List<FiscalPeriodTransaction> getFiscalPeriodTransactionsByFiscalPeriodId(long fiscalPeriodId);

    /**
     * Transactions matching the filter, sorted by time; a null limit returns all, and
     * currentFiscalPeriodOnly keeps those of the newest fiscal period only.
     */
    List<FiscalPeriodTransaction> getFilteredFiscalPeriodTransactions(FiscalPeriodTransactionFilter filter, Integer limit,
                                                                      boolean orderByDescending, boolean currentFiscalPeriodOnly);

    /** Saves the transaction; the error's code is the string resource to show. */
    void saveOrUpdate(FiscalPeriodTransaction fiscalPeriodTransaction, boolean syncRequired) throws AdeoPOSException;
}
