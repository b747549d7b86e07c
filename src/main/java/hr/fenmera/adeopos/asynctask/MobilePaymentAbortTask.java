/*
 * Calls abortTx on the given mobile payment client with the transaction id and mppClientId on a
 * background thread. An AdeoPOSException from the call is logged under TAG, and nothing is
 * returned to the UI thread.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeopos.integration.payment.mobile.IMobilePaymentClient;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;

/**
 * Tells the mobile payment server to abort a transaction the cashier gave up on; the outcome is
 * only logged, as the screen has already moved on.
 */
public class MobilePaymentAbortTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "MobilePaymentAbortTask";

    /**
     * The client, transaction id and mppClientId are fixed at construction, so each task aborts
     * exactly one transaction.
     */
    private final IMobilePaymentClient mobilePaymentClient;
    private final String transactionId;
    private final String mppClientId;

    public MobilePaymentAbortTask(IMobilePaymentClient mobilePaymentClient, String transactionId, String mppClientId) {
        this.mobilePaymentClient = mobilePaymentClient;
        this.transactionId = transactionId;
        this.mppClientId = mppClientId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The abort is not retried: a failed abort is not tried again.
            mobilePaymentClient.abortTx(transactionId, mppClientId);
        } catch (AdeoPOSException e) {
            LoggingUtil.e(TAG, e);
        }
        return null;
    }
}
