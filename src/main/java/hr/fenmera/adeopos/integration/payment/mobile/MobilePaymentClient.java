/*
 * Implements the interface over the Retrofit proxy interface. Prepare methods fill request objects
 * locally; every other method runs its server call inside call, which turns any exception into one
 * AdeoPOSException. The payment method string and merchant id come from MobilePaymentHelper, and
 * the register currency comes from BasicData for the current moment. The client id is sent as a
 * header read from the prepared request's transient field, so no body carries it.
 */
package hr.fenmera.adeopos.integration.payment.mobile;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.Res;
import hr.fenmera.adeopos.helper.MobilePaymentHelper;
import hr.fenmera.adeopos.integration.payment.mobile.mobilepaymentproxy.restful.IMobilePaymentProxyServiceClient;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetCurrenciesResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetRateResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRefundTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRegisterPaymentTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRegisterPaymentTxResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentTxStatusResponse;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.util.concurrent.Callable;

import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * REST client of the mobile payment server, whose address is the mpp_endpoint resource. The
 * service is built on first use.
 */
public class MobilePaymentClient implements IMobilePaymentClient {

    /**
     * Null when the no-argument constructor was used; getService then reads the resource when it
     * builds the service.
     */
    private final String endpoint;
    /**
     * Null until the first call that needs the server; afterwards it is reused.
     */
    private IMobilePaymentProxyServiceClient service;

    public MobilePaymentClient() {
        this(null);
    }

    /**
     * @param endpoint server address, or null for the mpp_endpoint resource
     */
    public MobilePaymentClient(String endpoint) {
        this.endpoint = endpoint;
    }

    private IMobilePaymentProxyServiceClient getService() {
        // Built once per instance, so later calls never read the mpp_endpoint resource again.
        if (service == null) {
            // Gson skips transient fields, which keeps mppClientId out of every posted body.
            service = new RestAdapter.Builder()
                    .setEndpoint(endpoint != null ? endpoint : Res.getString(R.string.mpp_endpoint))
                    .setConverter(new GsonConverter(new Gson()))
                    .setClient(new UrlConnectionClient())
                    .build()
                    .create(IMobilePaymentProxyServiceClient.class);
        }
        return service;
    }

    @Override
    public MobilePaymentGetCurrenciesResponse getCurrencies(BasicData basicData, PaymentType paymentType, String mppClientId,
                                                            String merchantId) throws AdeoPOSException {
        // getService() runs inside the lambda, so a failure while building the service is wrapped
        // by call like a network error.
        return call(() -> getService().getCurrencies(mppClientId, MobilePaymentHelper.getPaymentMethod(paymentType), merchantId));
    }

    @Override
    public MobilePaymentGetRateResponse getRate(BasicData basicData, PaymentType paymentType, String paymentCurrency, String mppClientId,
                                                double amount, String merchantId) throws AdeoPOSException {
        // The amount goes as text formatted by NumberUtil with two decimals and a dot separator,
        // not as a locale-dependent number.
        return call(() -> getService().getRate(mppClientId, MobilePaymentHelper.getPaymentMethod(paymentType), merchantId,
                currency(basicData), paymentCurrency, NumberUtil.formatAsDecimalWithDotSeparator(amount, 2)));
    }

    @Override
    public MobilePaymentRegisterPaymentTxRequest prepareRegisterPaymentTxRequest(String externalId, BasicData basicData, PaymentType paymentType,
                                                                                 double amount, String paymentCurrency, String mppClientId,
                                                                                 int txTimeout) {
        // Sends nothing and declares no checked exception, unlike the interface method.
        MobilePaymentRegisterPaymentTxRequest request = new MobilePaymentRegisterPaymentTxRequest();
        request.setExternalID(externalId);
        request.setMerchantID(MobilePaymentHelper.getMerchantId(basicData, paymentType));
        request.setPaymentMethod(MobilePaymentHelper.getPaymentMethod(paymentType));
        // Rounded to two decimals by NumberUtil before it goes in the body.
        request.setAmount(NumberUtil.round(amount, 2));
        // The currency is resolved at the moment of preparing, the same way getRate resolves it.
        request.setCurrency(currency(basicData));
        request.setPaymentCurrency(paymentCurrency);
        request.setTimeout(txTimeout);
        request.setMppClientId(mppClientId);
        return request;
    }

    @Override
    public MobilePaymentRegisterPaymentTxResponse registerPaymentTx(MobilePaymentRegisterPaymentTxRequest request) throws AdeoPOSException {
        // The header takes the client id; the body is the request's non-transient fields.
        return call(() -> getService().registerPaymentTx(request.getMppClientId(), request));
    }

    @Override
    public MobilePaymentTxStatusResponse checkTxStatus(String externalId, String mppClientId) throws AdeoPOSException {
        // externalId fills the path placeholder of the transaction URL.
        return call(() -> getService().getTxStatus(mppClientId, externalId));
    }

    @Override
    public MobilePaymentTxStatusResponse abortTx(String externalId, String mppClientId) throws AdeoPOSException {
        return call(() -> getService().abortTx(mppClientId, externalId));
    }

    /**
     * The refund amount is sent positive; the amount of a cancellation receipt is negative.
     */
    @Override
    public MobilePaymentRefundTxRequest prepareRefundTxRequest(String originalExternalId, String externalId, double amount,
                                                               String mppClientId) {
        MobilePaymentRefundTxRequest request = new MobilePaymentRefundTxRequest();
        request.setOriginalExternalID(originalExternalId);
        request.setExternalID(externalId);
        // Math.abs turns a cancellation's negative amount positive, e.g. -20.50 is sent as 20.50.
        request.setAmount(NumberUtil.round(Math.abs(amount), 2));
        request.setMppClientId(mppClientId);
        return request;
    }

    @Override
    public MobilePaymentTxStatusResponse registerRefundTx(MobilePaymentRefundTxRequest request) throws AdeoPOSException {
        return call(() -> getService().registerRefundTx(request.getMppClientId(), request));
    }

    /**
     * Shared by getRate and prepareRegisterPaymentTxRequest, so both name the currency BasicData
     * resolves for the current date and time.
     */
    private static String currency(BasicData basicData) {
        return basicData.getDateResolvedHRCurrency(DateTimeUtil.getCurrentDateTime());
    }

    /**
     * Catches every Exception, Retrofit errors included, and rethrows it with the generic message
     * and the original as cause; Errors pass through unwrapped.
     */
    private static <T> T call(Callable<T> request) throws AdeoPOSException {
        try {
            return request.call();
        } catch (Exception e) {
            throw new AdeoPOSException(e, R.string.msg_mobile_payment_error_generic);
        }
    }
}
