/*
 * Reads the two flags from the intent, each false when it is missing or the intent is null, and
 * runs PosJobs.synchronize on the worker thread with isSyncManual true.
 */
package hr.fenmera.adeopos.intentservice;

import android.app.IntentService;
import android.content.Intent;

import hr.fenmera.adeopos.AdeoPOSApplication;

/**
 * Synchronization the user asks for (menu, login screen, reports): extra isUpdateOnly only looks
 * for a new version, isReportSync marks a sync made for a report. Ends with SyncFinishedEvent.
 */
public class PosJobIntentService extends IntentService {

    public PosJobIntentService() {
        super("PosJobIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent, hence the guard on both reads.
        boolean isUpdateOnly = intent != null && intent.getBooleanExtra("isUpdateOnly", false);
        boolean isReportSync = intent != null && intent.getBooleanExtra("isReportSync", false);
        PosJobs.synchronize((AdeoPOSApplication) getApplication(), true, isReportSync, isUpdateOnly);
    }
}
