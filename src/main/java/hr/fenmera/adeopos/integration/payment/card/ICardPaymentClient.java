/*
 * Defines the contract every card terminal integration implements. The type parameter T is the
 * integration's own request object: prepareRequest builds it from receipts and settings, and
 * initPayment, initRefund, initVoid and startTransaction consume it. The client factory calls init
 * immediately after constructing an implementation.
 */
package hr.fenmera.adeopos.integration.payment.card;

import android.content.Context;

import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;

public interface ICardPaymentClient<T> {

    void init(Context context, BasicData basicData);

    void connect(BasicData basicData, int port);

    void update();

    void disconnect();

    ConnectionStatus getConnectionStatus(Context context, BasicData basicData);

    /**
     * originalReceipt accompanies the receipt being paid, and moneyWithholding is passed into
     * request preparation. Failures are reported as AdeoPOSException rather than by returning
     * null.
     */
    T prepareRequest(Receipt receipt, Receipt originalReceipt, String merchantId, boolean isCalledFromManager, BasicData basicData,
                     double moneyWithholding, IPaymentTypeManager paymentIntegrationManager, IReceiptManager receiptManager) throws AdeoPOSException;

    void initPayment(PosActivity activity, T transactionRequest);

    void initRefund(PosActivity activity, T transactionRequest);

    void initVoid(PosActivity activity, T transactionRequest);

    void startTransaction(final PosActivity posActivity, final T transactionRequest);
}
