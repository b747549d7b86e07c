/*
 * Registers a new mobile payment transaction and fetches the exchange rate for it in one
 * background step, then gives both to the mobile payment helper fragment for the QR code step.
 * Each run creates a fresh random UUID as the external id. The request built from that id is
 * registered, the rate is requested for the Fima or Paycek merchant, and the request is posted as
 * JSON in a sticky event. The result model always carries the external id, even when a response is
 * null after a failure.
 */
package hr.fenmera.adeopos.asynctask;

import android.os.AsyncTask;

import com.google.gson.Gson;

import hr.fenmera.adeopos.asynctask.model.MobilePaymentGetQrCodeTaskModel;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.fragment.PosFragmentHelperMobilePayment;
import hr.fenmera.adeopos.helper.MobilePaymentHelper;
import hr.fenmera.adeopos.integration.payment.mobile.IMobilePaymentClient;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetRateResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRegisterPaymentTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRegisterPaymentTxResponse;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.BasicData;

import java.util.UUID;

public class MobilePaymentGetQrCodeTask extends AsyncTask<Void, Void, MobilePaymentGetQrCodeTaskModel> {

    public static final String TAG = "MobilePaymentGetQrCodeTask";

    private final PosFragmentHelperMobilePayment posFragmentHelperMobilePayment;

    private final IMobilePaymentClient mobilePaymentClient;
    private final BasicData basicData;
    private final PaymentType paymentType;
    private final double amount;
    private final String mppClientId;
    private final String paymentCurrency;
    private final int txTimeout;

    private final Gson gson = new Gson();

    public MobilePaymentGetQrCodeTask(PosFragmentHelperMobilePayment posFragmentHelperMobilePayment, IMobilePaymentClient mobilePaymentClient, BasicData basicData,
                                      PaymentType paymentType, double amount, String mppClientId, String paymentCurrency, int txTimeout) {
        this.posFragmentHelperMobilePayment = posFragmentHelperMobilePayment;
        this.mppClientId = mppClientId;
        this.paymentCurrency = paymentCurrency;
        this.txTimeout = txTimeout;
        this.mobilePaymentClient = mobilePaymentClient;
        this.basicData = basicData;
        this.paymentType = paymentType;
        this.amount = amount;
    }

    @Override
    protected MobilePaymentGetQrCodeTaskModel doInBackground(Void... params) {
        MobilePaymentRegisterPaymentTxResponse registerTxResponse = null;
        MobilePaymentGetRateResponse rateResponse = null;

        // Generated before the try block, so the id is returned in the model even if preparing or
        // registering the request throws.
        String externalIdGuid = UUID.randomUUID().toString();
        try {

            MobilePaymentRegisterPaymentTxRequest registerTxRequest = mobilePaymentClient.prepareRegisterPaymentTxRequest(
                    externalIdGuid, basicData, paymentType, amount, paymentCurrency, mppClientId, txTimeout);
            // If this call throws AdeoPOSException, the rate request and the sticky event are
            // skipped and both responses stay null.
            registerTxResponse = mobilePaymentClient.registerPaymentTx(registerTxRequest);

            // For a payment type that is neither Fima nor Paycek, rateResponse stays null while
            // registerTxResponse is kept.
            if (MobilePaymentHelper.isFimaPayment(paymentType)) {
                rateResponse = mobilePaymentClient.getRate(basicData, paymentType, paymentCurrency, mppClientId, amount, basicData.getFimaMerchantId());
            } else if (MobilePaymentHelper.isPaycekPayment(paymentType)) {
                rateResponse = mobilePaymentClient.getRate(basicData, paymentType, paymentCurrency, mppClientId, amount, basicData.getPaycekMerchantId());
            }

            // Posted only after registration and the rate call return without throwing, so
            // subscribers never see a request whose registration threw.
            EventFireHelper.postStickyMobileTxRequestObjectEvent(gson.toJson(registerTxRequest));

        } catch (AdeoPOSException e) {
            LoggingUtil.e(TAG, e);
        }

        // Either response field may be null; the callback receives this model on the UI thread.
        return new MobilePaymentGetQrCodeTaskModel(registerTxResponse, rateResponse, externalIdGuid);
    }

    @Override
    protected void onPostExecute(MobilePaymentGetQrCodeTaskModel response) {
        posFragmentHelperMobilePayment.mobilePaymentGetQrCodeTaskCallback(response);
    }
}
