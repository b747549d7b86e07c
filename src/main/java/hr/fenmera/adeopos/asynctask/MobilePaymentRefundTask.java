/*
 * Registers a refund against an earlier mobile payment transaction in the background and passes
 * the provider's status response to the refund callback of the mobile payment helper fragment. The
 * refund gets its own random external id, made once in the constructor, and refers to the earlier
 * payment by originalExternalID. A logged AdeoPOSException leaves the response null, and that null
 * is still delivered to the callback.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;

import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.fragment.PosFragmentHelperMobilePayment;
import hr.fenmera.adeopos.integration.payment.mobile.IMobilePaymentClient;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRefundTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentTxStatusResponse;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;

import java.util.UUID;

public class MobilePaymentRefundTask extends AsyncTask<Void, Void, MobilePaymentTxStatusResponse> {

    public static final String TAG = "MobilePaymentRefundTask";
    private final PosFragmentHelperMobilePayment posFragmentHelperMobilePayment;
    private final IMobilePaymentClient mobilePaymentClient;
    private final String mppClientId;
    private final String originalExternalID;
    private final Gson gson;
    private final double amount;
    private final String externalId;

    public MobilePaymentRefundTask(PosFragmentHelperMobilePayment posFragmentHelperMobilePayment, IMobilePaymentClient mobilePaymentClient,
                                   double amount, String originId, String mppClientId) {
        this.posFragmentHelperMobilePayment = posFragmentHelperMobilePayment;
        this.mobilePaymentClient = mobilePaymentClient;
        this.amount = amount;
        this.mppClientId = mppClientId;
        // The external id of the payment being refunded, passed to prepareRefundTxRequest as its
        // first argument.
        this.originalExternalID = originId;
        gson = new Gson();
        // Created here rather than in doInBackground, so the id is fixed for the life of the task
        // object. Because an AsyncTask instance can execute only once, each task sends one new id.
        externalId = UUID.randomUUID().toString();
    }

    @Override
    protected MobilePaymentTxStatusResponse doInBackground(Void... voids) {
        MobilePaymentTxStatusResponse mobilePaymentTxStatusResponse = null;
        MobilePaymentRefundTxRequest refundTxRequest;
        try {
            refundTxRequest = mobilePaymentClient.prepareRefundTxRequest(originalExternalID, externalId, amount, mppClientId);
            mobilePaymentTxStatusResponse = mobilePaymentClient.registerRefundTx(refundTxRequest);
            // The request JSON is published as a sticky event only after registerRefundTx returns
            // without throwing.
            EventFireHelper.postStickyMobileTxRequestObjectEvent(gson.toJson(refundTxRequest));
        } catch (AdeoPOSException e) {
            LoggingUtil.e(TAG, e);
        }

        return mobilePaymentTxStatusResponse;
    }

    @Override
    protected void onPostExecute(MobilePaymentTxStatusResponse mobilePaymentTxStatusResponse) {
        posFragmentHelperMobilePayment.mobilePaymentRefundTxFinishedCallback(mobilePaymentTxStatusResponse);
    }
}
