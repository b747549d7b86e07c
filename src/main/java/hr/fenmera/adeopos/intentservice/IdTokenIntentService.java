/*
 * Runs one token fetch on the IntentService worker thread and posts the finished event on the main
 * thread; the first argument true marks a requested fetch, where IdTokenWorker passes false.
 */
package hr.fenmera.adeopos.intentservice;

import android.app.IntentService;
import android.content.Intent;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;

/**
 * Fetches the id token when a card payment needs one now; ends with a manual
 * GetIdTokenFinishedEvent.
 */
public class IdTokenIntentService extends IntentService {

    public IdTokenIntentService() {
        super("IdTokenIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean success = IdTokenWorker.fetchIdToken((AdeoPOSApplication) getApplication());
        PosJobs.runOnMainThread(() -> EventFireHelper.fireGetIdTokenFinishedEvent(true, success));
    }
}
