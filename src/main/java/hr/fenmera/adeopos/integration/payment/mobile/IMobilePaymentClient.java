/*
 * Declares the cash register's side of a mobile payment: list the currencies a payment method
 * offers, quote a rate, register a payment, poll or abort it, and register a refund. Each prepare
 * method only builds a request object that carries the client id next to the body. The matching
 * register method takes that object, so a prepare call always comes first. Status, abort and
 * refund calls all name the external id chosen when the payment was prepared, so the caller must
 * keep it.
 */
package hr.fenmera.adeopos.integration.payment.mobile;

import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetCurrenciesResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentGetRateResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRefundTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRegisterPaymentTxRequest;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentRegisterPaymentTxResponse;
import hr.fenmera.adeopos.integration.payment.mobile.model.MobilePaymentTxStatusResponse;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.model.BasicData;

/**
 * Mobile (QR code) payments through the mobile payment server. Calls are blocking, so they run
 * off the main thread; any failure comes as an AdeoPOSException with the generic message.
 */
public interface IMobilePaymentClient {

    MobilePaymentGetCurrenciesResponse getCurrencies(BasicData basicData, PaymentType paymentType, String mppClientId,
                                                     String merchantId) throws AdeoPOSException;

    MobilePaymentGetRateResponse getRate(BasicData basicData, PaymentType paymentType, String paymentCurrency, String mppClientId,
                                         double amount, String merchantId) throws AdeoPOSException;

    /**
     * Builds the request only; nothing reaches the server until it is passed to registerPaymentTx.
     */
    MobilePaymentRegisterPaymentTxRequest prepareRegisterPaymentTxRequest(String externalId, BasicData basicData, PaymentType paymentType,
                                                                          double amount, String paymentCurrency, String mppClientId,
                                                                          int txTimeout) throws AdeoPOSException;

    MobilePaymentRegisterPaymentTxResponse registerPaymentTx(MobilePaymentRegisterPaymentTxRequest request) throws AdeoPOSException;

    /**
     * Polls one transaction; externalId is the id given to prepareRegisterPaymentTxRequest.
     */
    MobilePaymentTxStatusResponse checkTxStatus(String externalId, String mppClientId) throws AdeoPOSException;

    MobilePaymentTxStatusResponse abortTx(String externalId, String mppClientId) throws AdeoPOSException;

    /**
     * Builds the refund only: originalExternalId names the paid transaction, externalId is the
     * refund's own new id.
     */
    MobilePaymentRefundTxRequest prepareRefundTxRequest(String originalExternalId, String externalId, double amount,
                                                        String mppClientId) throws AdeoPOSException;

    /**
     * Sends a request from prepareRefundTxRequest and returns the refund's state.
     */
    MobilePaymentTxStatusResponse registerRefundTx(MobilePaymentRefundTxRequest request) throws AdeoPOSException;
}
