/*
 * Implements the shift and transaction calls over two repositories. Shift state is read from the
 * newest period, at index 0 of the period list. Saves set the sync flag before writing and turn
 * runtime failures into AdeoPOSException with a string resource id. The filtered query passes the
 * limit to the repository, except for the current shift, where it filters and limits in memory.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriod;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.provider.IFiscalizationProvider;
import hr.fenmera.adeoposlib.repository.IFiscalPeriodRepository;
import hr.fenmera.adeoposlib.repository.IFiscalPeriodTransactionRepository;
import hr.fenmera.adeoposlib.repository.filter.FiscalPeriodTransactionFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shifts and their cash transactions over the two repositories. Registering a transaction with
 * the tax authority (AL, ME, SK) is left to the caller, through the fiscalization provider.
 */
public class FiscalPeriodManager implements IFiscalPeriodManager {

    private final IFiscalPeriodRepository fiscalPeriodRepository;
    private final IFiscalPeriodTransactionRepository fiscalPeriodTransactionRepository;
    private IFiscalizationProvider fiscalizationProvider;

    public FiscalPeriodManager(BasicData basicData, IFiscalPeriodRepository fiscalPeriodRepository,
                               IFiscalPeriodTransactionRepository fiscalPeriodTransactionRepository, IParamManager paramManager) {
        this.fiscalPeriodRepository = fiscalPeriodRepository;
        this.fiscalPeriodTransactionRepository = fiscalPeriodTransactionRepository;
    }

    @Override
    public void setFiscalizationProvider(IFiscalizationProvider fiscalizationProvider) {
        this.fiscalizationProvider = fiscalizationProvider;
    }

    @Override
    public boolean isShiftOpen() {
        List<FiscalPeriod> fiscalPeriods = fiscalPeriodRepository.getAllFiscalPeriods();
        // With no periods at all the shift counts as closed, so a fresh database starts with no
        // open shift.
        return !fiscalPeriods.isEmpty() && !fiscalPeriods.get(0).getIsClosed();
    }

    @Override
    public List<FiscalPeriod> getAllFiscalPeriods() {
        return fiscalPeriodRepository.getAllFiscalPeriods();
    }

    @Override
    public FiscalPeriod getFiscalPeriodById(long id) {
        return fiscalPeriodRepository.find(id);
    }

    @Override
    public void saveOrUpdateFiscalPeriod(FiscalPeriod fiscalPeriod, boolean syncRequired) throws AdeoPOSException {
        // The flag is set before the write so the saved row carries it. It stays set on the object
        // even if the save fails.
        fiscalPeriod.setSyncRequired(syncRequired);
        try {
            fiscalPeriodRepository.saveOrUpdate(fiscalPeriod);
        } catch (RuntimeException e) {
            throw new AdeoPOSException(e, R.string.msg_crud_fiscal_period_error);
        }
    }

    @Override
    public FiscalPeriodTransaction find(Long id) {
        return fiscalPeriodTransactionRepository.find(id);
    }

    @Override
    public List<FiscalPeriodTransaction> getFiscalPeriodTransactionsByFiscalPeriodId(long fiscalPeriodId) {
        return fiscalPeriodTransactionRepository.findByFiscalPeriodId(fiscalPeriodId);
    }

    @Override
    public List<FiscalPeriodTransaction> getFilteredFiscalPeriodTransactions(FiscalPeriodTransactionFilter filter, Integer limit,
                                                                             boolean orderByDescending, boolean currentFiscalPeriodOnly) {
        // For the current shift the limit is not passed down. Limiting before filtering could cut
        // current transactions off behind those of older periods, so the limit is applied after
        // filtering below.
        List<FiscalPeriodTransaction> transactions = fiscalPeriodTransactionRepository.find(filter, currentFiscalPeriodOnly ? null : limit, orderByDescending);
        if (!currentFiscalPeriodOnly) {
            return transactions;
        }
        // The newest period is at index 0. With no periods the result is empty.
        List<FiscalPeriod> fiscalPeriods = fiscalPeriodRepository.getAllFiscalPeriods();
        List<FiscalPeriodTransaction> current = new ArrayList<>();
        for (FiscalPeriodTransaction transaction : transactions) {
            // Stopping here keeps the first matches in the repository's order. For example, limit
            // 5 with descending order gives the current shift's 5 newest.
            if (limit != null && current.size() >= limit) {
                break;
            }
            // Ids are compared with equals, so a transaction with a null period id never matches.
            if (!fiscalPeriods.isEmpty() && fiscalPeriods.get(0).getId().equals(transaction.getFiscalPeriodId())) {
                current.add(transaction);
            }
        }
        return current;
    }

    @Override
    public void saveOrUpdate(FiscalPeriodTransaction fiscalPeriodTransaction, boolean syncRequired) throws AdeoPOSException {
        fiscalPeriodTransaction.setSyncRequired(syncRequired);
        try {
            fiscalPeriodTransactionRepository.saveOrUpdate(fiscalPeriodTransaction);
        } catch (RuntimeException e) {
            // Same wrapping and resource id as for periods, so both kinds of save failure show one
            // message.
            throw new AdeoPOSException(e, R.string.msg_crud_fiscal_period_error);
        }
    }
}
