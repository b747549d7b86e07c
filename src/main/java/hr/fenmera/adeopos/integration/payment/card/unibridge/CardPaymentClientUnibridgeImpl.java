/*
 * Builds a Unibridge transaction request from a receipt's card amount and launches the matching
 * activity of the SDK's API. prepareRequest chooses payment or refund from the amount's sign and
 * the void flag. It then stamps the request with the receipt's integration id, the absolute
 * amount, an SDK currency and a random foreign transaction id. startTransaction logs and posts the
 * serialized request, then dispatches on its transaction type. Each launch passes its own request
 * code: 981 for payment, 982 for refund and 983 for void. UnibridgeHelper reads these codes back
 * to tell responses apart.
 */
package hr.fenmera.adeopos.integration.payment.card.unibridge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.UUID;

import rs.zenrivel.smartsdk.API;
import rs.zenrivel.smartsdk.Currency;
import rs.zenrivel.smartsdk.Payment;
import rs.zenrivel.smartsdk.Refund;

public class CardPaymentClientUnibridgeImpl implements ICardPaymentClient<UnibridgeTransactionRequest> {
    /**
     * Used only to serialize requests for the log and the sticky event.
     */
    private final Gson mGson = new Gson();

    /**
     * No setup, connection or update work is done by this client; its lifecycle methods are empty.
     */
    @Override
    public void init(Context context, BasicData basicData) {
    }

    @Override
    public void connect(BasicData basicData, int posPort) {
    }

    @Override
    public void disconnect() {
    }

    /**
     * Always returns null; no connection state is tracked.
     */
    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        return null;
    }

    @Override
    public void update() {
    }

    /**
     * Delegates to getTransactionRequest, which reads only the receipt, the void flag, the
     * change-back amount and the basic data.
     */
    @Override
    public UnibridgeTransactionRequest prepareRequest(Receipt receipt, Receipt originalReceipt, String tipUserAuthenticationId, boolean isVoidIssued, BasicData basicData, double changeBackAmount, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {

        return getTransactionRequest(receipt, isVoidIssued, changeBackAmount, basicData);
    }

    @Override
    public void startTransaction(PosActivity activity, @NonNull UnibridgeTransactionRequest request) {
        // Serialized once, so the logged JSON and the sticky event carry identical content.
        final String serializedRequest = mGson.toJson(request);
        logRequest(activity.getPosManager(), request, serializedRequest);

        EventFireHelper.postStickyCardTxRequestObjectEvent(serializedRequest);

        // A request whose type is null or unmatched is logged and posted but launches no activity.
        if (UnibridgeCardTransactionType.PAYMENT.equals(request.getTransactionType())) {
            initPayment(activity, request);
        } else if (UnibridgeCardTransactionType.REFUND.equals(request.getTransactionType())) {
            initRefund(activity, request);
        } else if (UnibridgeCardTransactionType.VOID.equals(request.getTransactionType())) {
            initVoid(activity, request);
        }
    }

    /**
     * Picks the log key from the transaction type; a request with an unmatched type is still
     * logged, under an empty key.
     */
    private void logRequest(IPosManager posManager, @NonNull UnibridgeTransactionRequest request, String serializedRequest) {
        String logKey = "";
        if (UnibridgeCardTransactionType.PAYMENT.equals(request.getTransactionType())) {
            logKey = "KEY_UNIBRIDGE_TRANSACTION_PAYMENT_REQUEST";
        } else if (UnibridgeCardTransactionType.REFUND.equals(request.getTransactionType())) {
            logKey = "KEY_UNIBRIDGE_TRANSACTION_REFUND_REQUEST";
        } else if (UnibridgeCardTransactionType.VOID.equals(request.getTransactionType())) {
            logKey = "KEY_UNIBRIDGE_TRANSACTION_VOID_REQUEST";
        }

        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, logKey, serializedRequest);
    }

    @Override
    public void initPayment(PosActivity activity, @NonNull UnibridgeTransactionRequest request) {
        // Only the amount, currency and foreign transaction id reach the SDK payment. Request code
        // 981 is not one UnibridgeHelper checks for, so there it falls to the payment default.
        API.openPaymentActivity(activity, Payment.builder()
                        .productAmount(request.getAmount())
                        .currency(request.getCurrency())
                        .foreignTransactionId(request.getForeignTransactionId())
                        .build(),
                981,
                true
        );
    }

    @Override
    public void initVoid(PosActivity activity, @NonNull UnibridgeTransactionRequest request) {
        // Request code 983 is the one UnibridgeHelper maps to the void log key and schema.
        API.openVoidActivity(activity,
                new rs.zenrivel.smartsdk.Void(),
                983,
                true
        );
    }

    @Override
    public void initRefund(PosActivity activity, @NonNull UnibridgeTransactionRequest request) {
        // Request code 982 is the one UnibridgeHelper maps to the refund log key and schema.
        API.openRefundActivity(activity,
                new Refund(),
                982,
                true
        );
    }

    private UnibridgeTransactionRequest getTransactionRequest(Receipt receipt, boolean isVoidIssued, double changeBackAmount, BasicData basicData) throws AdeoPOSException {
        // Same choice as the Teya client: with no void, a positive amount is a PAYMENT and a zero
        // or negative one a REFUND, and a void flips this. So this method only ever yields PAYMENT
        // or REFUND.
        boolean requiredAmountIsPositive = changeBackAmount > 0;
        UnibridgeCardTransactionType transactionType;

        if (!isVoidIssued) {
            transactionType = (requiredAmountIsPositive) ? UnibridgeCardTransactionType.PAYMENT : UnibridgeCardTransactionType.REFUND;
        } else {
            transactionType = requiredAmountIsPositive ? UnibridgeCardTransactionType.REFUND : UnibridgeCardTransactionType.PAYMENT;
        }

        UnibridgeTransactionRequest transactionRequest = new UnibridgeTransactionRequest();
        transactionRequest.setTransactionType(transactionType);
        transactionRequest.setOriginalReceiptIntegrationId(receipt.getIntegrationId());
        // The sign is carried by the type, so the amount is stored as an absolute value; -20.0
        // becomes 20.0.
        transactionRequest.setAmount(Math.abs(changeBackAmount));
        transactionRequest.setCurrency(resolveCurrency(basicData.getCompanyCurrency()));
        // Each call gets a fresh random foreign transaction id, so two requests built for the same
        // receipt still differ.
        transactionRequest.setForeignTransactionId(UUID.randomUUID().toString());

        return transactionRequest;
    }

    /**
     * Maps the code case-insensitively to the SDK currency enum for RSD, EUR, PLN and USD; a null,
     * empty or other code throws the localized currency error.
     */
    private Currency resolveCurrency(String currencyCode) throws AdeoPOSException {
        if (StringUtils.isNotEmpty(currencyCode))
            switch (currencyCode.toUpperCase()) {
                case "RSD":
                    return Currency.RSD;
                case "EUR":
                    return Currency.EUR;
                case "PLN":
                    return Currency.PLN;
                case "USD":
                    return Currency.USD;
            }
        throw new AdeoPOSException(R.string.msg_card_integration_currency);
    }
}
