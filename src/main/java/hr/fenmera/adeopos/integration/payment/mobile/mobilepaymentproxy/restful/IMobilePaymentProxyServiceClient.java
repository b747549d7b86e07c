/*
 * Retrofit 1 maps each method to one synchronous HTTP call on the endpoint MobilePaymentClient
 * sets, and Gson converts the JSON bodies and answers. On failure a method throws Retrofit's
 * unchecked error, which MobilePaymentClient wraps.
 */
package hr.fenmera.adeopos.integration.payment.mobile.mobilepaymentproxy.restful;

import hr.fenmera.adeopos.integration.payment.mobile.mobilepaymentproxy.restful.model.MPPRegisterPaymentTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetCurrenciesResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetRateResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRefundTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRegisterPaymentTxResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentTxStatusResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * REST interface of the mobile payment server; every call names the cash register's client id in
 * the X-Client-Id header. Transactions are addressed by their external id.
 */
public interface IMobilePaymentProxyServiceClient {

    /**
     * One constant so all six calls send the same header name.
     */
    String CLIENT_ID = "X-Client-Id";

    @GET("/currencies")
    MobilePaymentGetCurrenciesResponse getCurrencies(@Header(CLIENT_ID) String clientId, @Query("paymentMethod") String paymentMethod,
                                                     @Query("merchantID") String merchantId);

    /**
     * amount is a preformatted string, so the query carries exactly the text the caller built.
     */
    @GET("/rate")
    MobilePaymentGetRateResponse getRate(@Header(CLIENT_ID) String clientId, @Query("paymentMethod") String paymentMethod,
                                         @Query("merchantID") String merchantId, @Query("currency") String currency,
                                         @Query("paymentCurrency") String paymentCurrency, @Query("amount") String amount);

    /**
     * Declared with the base type; a subclass instance is written with its runtime fields minus
     * the transient ones.
     */
    @POST("/transactions")
    MobilePaymentRegisterPaymentTxResponse registerPaymentTx(@Header(CLIENT_ID) String clientId, @Body MPPRegisterPaymentTxRequest request);

    /**
     * Retrofit puts externalId into the path in URL-encoded form.
     */
    @GET("/transactions/{externalID}")
    MobilePaymentTxStatusResponse getTxStatus(@Header(CLIENT_ID) String clientId, @Path("externalID") String externalId);

    /**
     * A POST with no body; the answer is the transaction's state after the abort.
     */
    @POST("/transactions/{externalID}/abort")
    MobilePaymentTxStatusResponse abortTx(@Header(CLIENT_ID) String clientId, @Path("externalID") String externalId);

    /**
     * Answers with a status response, unlike the payment registration.
     */
    @POST("/refunds")
    MobilePaymentTxStatusResponse registerRefundTx(@Header(CLIENT_ID) String clientId, @Body MobilePaymentRefundTxRequest request);
}
