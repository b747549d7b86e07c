/*
 * Fetches the currency list that the mobile payment provider offers for one payment type, then
 * hands it to the mobile payment helper fragment. The background step picks which merchant id from
 * BasicData to send, depending on whether the payment type is Fima or Paycek. For any other type,
 * or when the client throws AdeoPOSException, it returns null. onPostExecute passes that null to
 * the callback unchanged, so the callback must handle a missing response.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeopos.fragment.PosFragmentHelperMobilePayment;
import hr.fenmera.adeopos.helper.MobilePaymentHelper;
import hr.fenmera.adeopos.integration.payment.mobile.IMobilePaymentClient;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetCurrenciesResponse;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.BasicData;

public class MobilePaymentGetCurrenciesTask extends AsyncTask<Void, Void, MobilePaymentGetCurrenciesResponse> {

    public static final String TAG = "MobilePaymentGetCurrenciesTask";

    private final PosFragmentHelperMobilePayment posFragmentHelperMobilePayment;

    private final IMobilePaymentClient mobilePaymentClient;
    private final PaymentType paymentType;
    private final BasicData basicData;
    private final String mppClientId;

    public MobilePaymentGetCurrenciesTask(PosFragmentHelperMobilePayment posFragmentHelperMobilePayment, IMobilePaymentClient mobilePaymentClient, PaymentType paymentType, BasicData basicData, String mppClientId) {
        this.posFragmentHelperMobilePayment = posFragmentHelperMobilePayment;
        this.mppClientId = mppClientId;
        this.mobilePaymentClient = mobilePaymentClient;
        this.paymentType = paymentType;
        this.basicData = basicData;
    }

    @Override
    protected MobilePaymentGetCurrenciesResponse doInBackground(Void... params) {
        try {
            // Only the merchant id differs between the two branches; every other argument to
            // getCurrencies is the same.
            if (MobilePaymentHelper.isFimaPayment(paymentType)) {
                return mobilePaymentClient.getCurrencies(basicData, paymentType, mppClientId, basicData.getFimaMerchantId());
            } else if (MobilePaymentHelper.isPaycekPayment(paymentType)) {
                return mobilePaymentClient.getCurrencies(basicData, paymentType, mppClientId, basicData.getPaycekMerchantId());

            }
        } catch (AdeoPOSException e) {
            LoggingUtil.e(TAG, e);
        }
        // Reached both for a payment type that is neither Fima nor Paycek and after a logged
        // AdeoPOSException.
        return null;
    }

    @Override
    protected void onPostExecute(MobilePaymentGetCurrenciesResponse response) {
        posFragmentHelperMobilePayment.mobilePaymentGetCurrenciesTaskCallback(response);
    }
}
