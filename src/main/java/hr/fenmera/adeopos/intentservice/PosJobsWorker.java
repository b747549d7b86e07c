/*
 * Runs as a WorkManager job. It reads the application object and stops early when the POS is not
 * activated or has no POS manager. Otherwise it fiscalizes pending receipts, then pending shift
 * transactions, then synchronizes.
 */
package hr.fenmera.adeopos.intentservice;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import hr.fenmera.adeopos.AdeoPOSApplication;

/**
 * Periodic job of an activated POS (scheduled by the application every 16 minutes): fiscalizes
 * the receipts and shift transactions left unsent, then synchronizes with the cloud and looks for
 * a new version.
 */
public class PosJobsWorker extends Worker {

    public PosJobsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AdeoPOSApplication app = (AdeoPOSApplication) getApplicationContext();
        if (!app.isActivated() || app.getPosManager() == null) {
            // Reporting success even when the job is skipped keeps WorkManager from retrying a run
            // that has nothing to do.
            return Result.success();
        }
        PosJobs.autoFiscalizeReceipts(app);
        PosJobs.autoFiscalizeFiscalPeriodTransactions(app);
        PosJobs.synchronize(app, false, false, false);
        return Result.success();
    }
}
