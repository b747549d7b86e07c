/*
 * Polls the mobile payment provider once for the status of one transaction and reports it to the
 * mobile payment helper fragment, but only when that status is final. The background step catches
 * AdeoPOSException, so a failed request yields a null response instead of an exception.
 * onPostExecute passes that null to MobilePaymentHelper.isTxInFinalState, and nothing is reported
 * unless that check returns true. The refund flag chooses which callback receives the final
 * status.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;
import android.util.Pair;

import hr.fenmera.adeopos.fragment.PosFragmentHelperMobilePayment;
import hr.fenmera.adeopos.helper.MobilePaymentHelper;
import hr.fenmera.adeopos.integration.payment.mobile.IMobilePaymentClient;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentTxStatusResponse;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;

public class MobilePaymentCheckStatusTask extends AsyncTask<Void, Void, Pair<MobilePaymentTxStatusResponse, String>> {

    public static final String TAG = "MobilePaymentCheckStatusTask";

    private final PosFragmentHelperMobilePayment posFragmentHelperMobilePayment;

    private final IMobilePaymentClient mMobilePaymentClient;
    private final String mTransactionId;
    /**
     * Chooses the callback: true sends a final status to the refund callback, false sends it to
     * the payment callback together with the transaction id.
     */
    private final boolean mIsRefund;
    private final String mppClientId;

    public MobilePaymentCheckStatusTask(PosFragmentHelperMobilePayment posFragmentHelperMobilePayment, IMobilePaymentClient mobilePaymentClient, String transactionId, boolean isRefund, String mppClientId) {
        this.posFragmentHelperMobilePayment = posFragmentHelperMobilePayment;
        mMobilePaymentClient = mobilePaymentClient;
        mTransactionId = transactionId;
        mIsRefund = isRefund;
        this.mppClientId = mppClientId;
    }

    @Override
    protected Pair<MobilePaymentTxStatusResponse, String> doInBackground(Void... voids) {
        MobilePaymentTxStatusResponse mobilePaymentTxStatusResponse = null;
        try {
            mobilePaymentTxStatusResponse = mMobilePaymentClient.checkTxStatus(mTransactionId, mppClientId);
        } catch (AdeoPOSException e) {
            LoggingUtil.e(TAG, e);
        }

        // The transaction id travels with the response, so the payment callback receives it even
        // when the response is null.
        return new Pair<>(mobilePaymentTxStatusResponse, mTransactionId);
    }

    @Override
    protected void onPostExecute(Pair<MobilePaymentTxStatusResponse, String> result) {
        if (MobilePaymentHelper.isTxInFinalState(result.first)) {
            if (mIsRefund) {
                posFragmentHelperMobilePayment.mobilePaymentRefundTxFinishedCallback(result.first);
            } else {
                posFragmentHelperMobilePayment.mobilePaymentPaymentTxFinishedCallback(result.first, result.second);
            }
        }

    }
}
