/*
 * Static helpers that share no state. Each job reads the application's managers and DAO session on
 * the calling background thread, tries every pending item in turn and logs a failure without
 * stopping. The results go to the main looper as events. The fiscalization jobs post only when
 * something succeeded, while synchronize always posts its outcome.
 */
package hr.fenmera.adeopos.intentservice;

import android.os.Handler;
import android.os.Looper;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransactionDao;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.DocumentType;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalState;
import hr.fenmera.adeoposlib.provider.fiscalization.FiscalizationResponse;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The background jobs the POS runs for itself (PosJobsWorker) and on request (PosJobIntentService):
 * fiscalizing what was left unsent, synchronizing with the cloud, fetching a new version. Their
 * events are posted on the main thread, where the screens that receive them run.
 */
class PosJobs {

    private static final String TAG = PosJobs.class.getSimpleName();
    /**
     * Id of the receipt state that is looked up as waiting for registration.
     */
    private static final String RECEIPT_STATE_WAITING_FOR_REGISTRATION = "9abf3caf-d4a0-4166-b4fd-a85069cb7a41";

    private PosJobs() {
    }

    static void runOnMainThread(Runnable runnable) {
        // Uses a new Handler on the main looper each call; the runnable runs later on the main
        // thread, not before this method returns.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Fiscalizes the receipts and tips waiting for registration that are due for it. */
    static void autoFiscalizeReceipts(AdeoPOSApplication app) {
        IReceiptManager receiptManager = app.getPosManager().getReceiptManager();
        ReceiptState waiting = app.getRepositoryProvider().getReceiptStateRepository().find(RECEIPT_STATE_WAITING_FOR_REGISTRATION);
        // Without that state in the repository there is nothing to filter on, so the job ends
        // silently.
        if (waiting == null) {
            return;
        }
        List<Receipt> fiscalized = new ArrayList<>();
        for (Receipt receipt : receiptManager.getFilteredDocuments(new ReceiptFilter().setReceiptStates(Collections.singletonList(waiting)))) {
            // receiptValidForAutofiscalization decides which waiting receipts are due, and the
            // rest are skipped on this run.
            if (!receiptManager.receiptValidForAutofiscalization(receipt, app.getBasicData())) {
                continue;
            }
            try {
                // Tips go through their own fiscalization call, and every other document type goes
                // through autoFiscalize.
                FiscalizationResponse response = receipt.getDocumentTypeEnum() == DocumentType.TIP
                        ? receiptManager.autoFiscalizeTip(receipt) : receiptManager.autoFiscalize(receipt);
                // Only a non-null successful response counts, so a failure or an exception leaves
                // the receipt out of the event.
                if (response != null && response.isSuccess()) {
                    fiscalized.add(receipt);
                }
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
            }
        }
        if (!fiscalized.isEmpty()) {
            // Sticky, so a screen that registers after the job finished still receives the list.
            runOnMainThread(() -> EventFireHelper.postStickyAutoFiscalizationJobFinishedEvent(fiscalized));
        }
    }

    /** Registers the shift cash transactions still waiting for the tax authority. */
    static void autoFiscalizeFiscalPeriodTransactions(AdeoPOSApplication app) {
        IPosManager posManager = app.getPosManager();
        // Selected by the stored name of the fiscal state, so the column must hold exactly
        // FiscalState.WaitingForRegistration.name().
        List<FiscalPeriodTransaction> waiting = app.getDaoSession().getFiscalPeriodTransactionDao().queryBuilder()
                .where(FiscalPeriodTransactionDao.Properties.FiscalState.eq(FiscalState.WaitingForRegistration.name())).list();
        boolean registered = false;
        for (FiscalPeriodTransaction transaction : waiting) {
            try {
                FiscalizationResponse response = posManager.getReceiptManager().getFiscalizationProvider().fiscalizeFiscalPeriod(transaction, true);
                if (response != null && response.isSuccess()) {
                    // State and JIR are set and saved only after success, so a failed transaction
                    // still matches the query above and is tried again on the next run.
                    transaction.setFiscalState(FiscalState.Registered.name());
                    transaction.setJir(response.getJir());
                    posManager.getFiscalPeriodManager().saveOrUpdate(transaction, true);
                    registered = true;
                }
            } catch (Exception e) {
                LoggingUtil.e(TAG, e);
            }
        }
        // One event for the whole batch, and it carries no list of transactions.
        if (registered) {
            runOnMainThread(EventFireHelper::fireFiscalPeriodTransactionsAutoFiscalizationJobFinishedEvent);
        }
    }

    /**
     * Synchronizes with the cloud (unless only a new version is asked for), looks for a new
     * version and reports both with SyncFinishedEvent (and AutoUpdateFinishedEvent for a
     * downloaded version).
     */
    static void synchronize(AdeoPOSApplication app, boolean isSyncManual, boolean isReportSync, boolean isUpdateOnly) {
        ArrayList<String> errors = new ArrayList<>();
        String updateFilePath = null;
        // Without a sync service the msg_sync_not_activated text is reported through the event
        // instead of being thrown.
        if (app.getCloudSyncService() == null) {
            errors.add(app.getString(R.string.msg_sync_not_activated));
        } else {
            // Update-only requests skip sending and receiving data, but they still look for a new
            // version.
            if (!isUpdateOnly) {
                errors.addAll(app.getCloudSyncService().synchronize());
            }
            try {
                // Runs even after sync errors; a null path means there is no newer version.
                updateFilePath = app.getCloudSyncService().downloadUpdateIfAvailable();
            } catch (AdeoPOSException e) {
                LoggingUtil.e(TAG, e);
                // Uses the localized text for the exception's error code when it has one,
                // otherwise its raw message.
                errors.add(e.getErrorCode() != null ? app.getString(e.getErrorCode()) : e.getMessage());
            }
        }
        // Copied into an effectively final local so that the lambda can capture it.
        final String path = updateFilePath;
        runOnMainThread(() -> {
            // The update event is fired first, so its receiver sees it before SyncFinishedEvent
            // reports the download.
            if (path != null) {
                EventFireHelper.fireAutoUpdateFinishedEvent(path);
            }
            EventFireHelper.fireSyncFinishedEvent(isSyncManual, isReportSync, isUpdateOnly, path != null, errors);
        });
    }
}
