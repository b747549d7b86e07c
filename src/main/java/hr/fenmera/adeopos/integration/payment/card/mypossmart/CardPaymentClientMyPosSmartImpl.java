/*
 * Builds and launches myPOS Smart card transactions for a receipt. prepareRequest picks payment,
 * refund or void from the amount sign, whether a cancellation is running and
 * canCallTransactionVoidCheck. It then fills in the amount, currency and a fresh transaction id,
 * and for a void adds the original transaction's STAN, authorization code and date time.
 * startTransaction serializes the request to JSON, logs it, posts it as a sticky event and opens
 * the matching myPOS activity, whose result returns with request code 771, 772 or 773. The
 * connection lifecycle methods have empty bodies.
 */
package hr.fenmera.adeopos.integration.payment.card.mypossmart;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.fenlalio.smartsdk.Currency;
import com.fenlalio.smartsdk.MyPOSAPI;
import com.fenlalio.smartsdk.MyPOSPayment;
import com.fenlalio.smartsdk.MyPOSRefund;
import com.fenlalio.smartsdk.ReceiptPrintMode;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CardTxMyPOSSmartFinishedVoidFailed;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IPosManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CardPaymentClientMyPosSmartImpl implements ICardPaymentClient<MyPOSSmartTransactionRequest> {

    /**
     * Extra keys for the void intent; the STAN, authorization code and date time values are the
     * original transaction's, copied from its stored response.
     */
    private static final String AUTHORIZATION_CODE = "authorization_code";
    private static final String DATE_TIME = "date_time";
    private static final String RECEIPT_PRINT_MODE = "receipt_print_mode";
    private static final String SKIP_CONFIRMATION_SCREEN = "skip_confirmation_screen";
    private static final String STAN = "STAN";
    private static final String TAG = "CardPaymentClientMyPosSmartImpl";

    /**
     * One Gson instance serves both directions: it serializes outgoing requests for logging and
     * parses stored payment responses back into MyPOSSmartTransactionResponse.
     */
    private final Gson mGson = new Gson();

    @Override
    public MyPOSSmartTransactionRequest prepareRequest(Receipt currentReceipt, Receipt previousReceipt, String transactionRequestSchemaType, boolean isReceiptCancellationInProgress, BasicData basicData, double amount, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {
        // transactionRequestSchemaType and receiptManager are not passed on; the request is built
        // only from the receipts, amount, basic data and payment type manager.
        return  getTransactionRequest(currentReceipt, previousReceipt, isReceiptCancellationInProgress, amount, basicData, paymentTypeManager);
    }

    @Override
    public void init(Context context, BasicData basicData) {
        // Do nothing...
    }

    @Override
    public void connect(BasicData basicData, int requestId) {
        // Do nothing...
    }

    @Override
    public void disconnect() {
        // Do nothing...
    }

    @Override
    public void update() {
        // Do nothing...
    }

    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        // Do nothing...
        return null;
    }

    @Override
    public void startTransaction(PosActivity posActivity, MyPOSSmartTransactionRequest request) {
        String requestJson = mGson.toJson(request);

        // The request is logged before the sticky event is posted and the activity is launched, so
        // it is recorded even if the launch throws.
        logRequest(posActivity.getPosManager(), request, requestJson);

        // The same JSON goes out through EventFireHelper as a sticky event, so a later reader can
        // retrieve it.
        EventFireHelper.postStickyCardTxRequestObjectEvent(requestJson);

        // A type that matches none of the three branches is still logged and posted, but no
        // activity is started.
        if (MyPOSSmartCardTransactionType.PAYMENT.equals(request.getTransactionType())) {
            initPayment(posActivity, request);
        } else if (MyPOSSmartCardTransactionType.REFUND.equals(request.getTransactionType())) {
            initRefund(posActivity, request);
        } else if (MyPOSSmartCardTransactionType.VOID.equals(request.getTransactionType())) {
            initVoid(posActivity, request);
        }
    }

    private void logRequest(IPosManager posManager, MyPOSSmartTransactionRequest request, String requestJson) {
        // Stays empty for an unmatched type, so such a request is saved under an empty key.
        String logKey = "";

        if (MyPOSSmartCardTransactionType.PAYMENT.equals(request.getTransactionType())) {
            logKey = "KEY_MYPOS_INTEGRATED_TRANSACTION_PAYMENT_REQUEST";
        } else if (MyPOSSmartCardTransactionType.REFUND.equals(request.getTransactionType())) {
            logKey = "KEY_MYPOS_INTEGRATED_TRANSACTION_REFUND_REQUEST";
        } else if (MyPOSSmartCardTransactionType.VOID.equals(request.getTransactionType())) {
            logKey = "KEY_MYPOS_INTEGRATED_TRANSACTION_VOID_REQUEST";
        }

        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, logKey, requestJson);
    }

    /**
     * The amount is already a magnitude from getTransactionRequest; MyPOSSmartHelper uses request
     * code 771 to choose the log key and schema type for the result.
     */
    @Override
    public void initPayment(PosActivity activity, MyPOSSmartTransactionRequest request) {
        // 771 = payment activity request code
        MyPOSAPI.openPaymentActivity(activity,
                MyPOSPayment.builder()
                        .productAmount(request.getAmount())
                        .currency(request.getCurrency())
                        .foreignTransactionId(request.getForeignTransactionId())
                        .build(),
                771, true);
    }

    @Override
    public void initRefund(PosActivity activity, MyPOSSmartTransactionRequest request) {
        // 772 = refund activity request code
        MyPOSAPI.openRefundActivity(activity,
                MyPOSRefund.builder()
                        .refundAmount(request.getAmount())
                        .currency(request.getCurrency())
                        .foreignTransactionId(request.getForeignTransactionId())
                        .build(),
                772, true);
    }

    @Override
    public void initVoid(PosActivity activity, MyPOSSmartTransactionRequest request) {
        // A void uses a raw intent action rather than an SDK builder, so the terminal identifies
        // the original transaction only from the extras below; if no stored response was parsed,
        // the request carries them unset.
        Intent intent = new Intent("com.fenlalio.transaction.VOID_EX");

        // Skips the terminal's confirmation screen and asks it to print the receipt automatically.
        intent.putExtra(SKIP_CONFIRMATION_SCREEN, true);
        intent.putExtra(RECEIPT_PRINT_MODE,
                ReceiptPrintMode.AUTOMATICALLY.getValue());
        intent.putExtra("STAN", request.getStan());
        intent.putExtra("authorization_code", request.getAuthorizationCode());
        intent.putExtra("date_time", request.getDateTime());

        // 773 = void activity request code
        activity.startActivityForResult(intent, 773);
    }

    private MyPOSSmartTransactionRequest getTransactionRequest(Receipt receipt, Receipt previousReceipt, boolean isReceiptCancellationInProgress, double amount, BasicData basicData, IPaymentTypeManager paymentTypeManager) throws AdeoPOSException {
        MyPOSSmartCardTransactionType cardTransactionType;
        // Zero does not count as a payment, so an amount of 0 outside a cancellation becomes a
        // REFUND.
        boolean isPayment = amount > 0d; // TRUE => PaymentTransaction; FALSE => RefundTransaction

        if (!isReceiptCancellationInProgress) {
            cardTransactionType = isPayment ? MyPOSSmartCardTransactionType.PAYMENT : MyPOSSmartCardTransactionType.REFUND;
        } else {
            // A void is tried only during a cancellation, and only when every condition in
            // canCallTransactionVoidCheck holds.
            if (canCallTransactionVoidCheck(receipt, previousReceipt, basicData.getVoidTransactionValidityPeriod(), paymentTypeManager)) {
                cardTransactionType = MyPOSSmartCardTransactionType.VOID;
            } else {
                // A cancellation reverses the direction: cancelling with amount 50.0 sends a
                // REFUND, and with -50.0 a PAYMENT.
                cardTransactionType = isPayment ? MyPOSSmartCardTransactionType.REFUND : MyPOSSmartCardTransactionType.PAYMENT;
            }
        }

        MyPOSSmartTransactionRequest request = new MyPOSSmartTransactionRequest();
        request.setTransactionType(cardTransactionType);
        request.setOriginalReceiptIntegrationId(receipt.getIntegrationId());
        // The transaction type carries the sign, so the terminal gets only the magnitude: -12.5
        // becomes 12.5.
        request.setAmount(Math.abs(amount));
        // The currency is resolved for the current date time; an unmapped code throws before any
        // request is returned.
        request.setCurrency(resolveCurrency(basicData.getDateResolvedHRCurrency(DateTimeUtil.getCurrentDateTime())));
        // Each call gets a new random id, so a retried request reaches the terminal with a
        // different id.
        request.setForeignTransactionId(UUID.randomUUID().toString());

        if (cardTransactionType == MyPOSSmartCardTransactionType.VOID) {
            // Reads the current receipt's card payment, with the same false flag that
            // canCallTransactionVoidCheck uses, to take the original transaction's identifiers
            // from its stored response.
            Payment cardPayment = CardsUtil.getCardPayment(receipt, paymentTypeManager, false);

            // Only responses stored under the payment or refund schema are parsed; any other
            // schema leaves the void without identifiers.
            if (cardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_MYPOS_INTEGRATED_PAYMENT_V1")
                    || cardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_MYPOS_INTEGRATED_REFUND_V1")) {
                // An empty stored response parses to null and the void is sent without
                // original-transaction data.
                MyPOSSmartTransactionResponse transactionResponse =
                        mGson.fromJson(cardPayment.getResponse(), MyPOSSmartTransactionResponse.class);

                if (transactionResponse != null) {
                    request.setStan(transactionResponse.getStan());
                    request.setAuthorizationCode(transactionResponse.getAuthorizationCode());
                    request.setDateTime(transactionResponse.getDateTime());
                }
            }
        }

        return request;
    }

    private Currency resolveCurrency(String dateResolvedHRCurrency) throws AdeoPOSException {
        if (StringUtils.isNotEmpty(dateResolvedHRCurrency)) {

            // Matching ignores case, so "eur" gives EUR; a null or empty value, or any code not
            // listed, falls through to the exception.
            switch (dateResolvedHRCurrency.toUpperCase()) {
                case "HRK":
                    return Currency.HRK;
                case "BGN":
                    return Currency.BGN;
                case "CHF":
                    return Currency.CHF;
                case "EUR":
                    return Currency.EUR;
                case "GBP":
                    return Currency.GBP;
                case "RON":
                    return Currency.RON;
            }
        }

        throw new AdeoPOSException(R.string.msg_card_integration_currency);
    }

    /**
     * Decides whether a cancellation can void the original card transaction instead of sending a
     * reversed one. Every check must pass; any failed check returns false, and
     * getTransactionRequest then falls back to the reversed direction.
     */
    private boolean canCallTransactionVoidCheck(Receipt currentReceipt, Receipt previousReceipt, long myPosVoidTransactionValidityPeriod, IPaymentTypeManager paymentTypeManager) {
        // The event is popped before any early return, so each call consumes it and a skip flag
        // affects only this one attempt.
        CardTxMyPOSSmartFinishedVoidFailed event = EventFireHelper.popStickyCardTxMyPOSSmartFinishedVoidFailed();

        if (event != null && event.skipVoid != null && event.skipVoid) {
            return false;
        }

        if (previousReceipt == null) {
            return false;
        }

        // The previous receipt must have the same integration id as the current one.
        if (!ReceiptHelper.receiptsHaveSameIntegrationId(currentReceipt, previousReceipt)) {
            return false;
        }

        // The previous receipt's card payment must have been stored under this integration's
        // payment or refund schema.
        Payment previousPayment = CardsUtil.getCardPayment(previousReceipt, paymentTypeManager, true);

        if (!"POS_SCHEMA_MYPOS_INTEGRATED_PAYMENT_V1".equalsIgnoreCase(previousPayment.getObjectType())
                && !"POS_SCHEMA_MYPOS_INTEGRATED_REFUND_V1".equalsIgnoreCase(previousPayment.getObjectType())) {
            return false;
        }

        // Lookup and parsing of the current payment are wrapped, so any exception, such as
        // malformed JSON, disables the void instead of propagating.
        try {
            Payment currentPayment = CardsUtil.getCardPayment(currentReceipt, paymentTypeManager, false);

            // An empty stored response skips these checks, so on its own it does not block a void.
            if (StringUtils.isNotEmpty(currentPayment.getResponse())) {

                if (!currentPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_MYPOS_INTEGRATED_PAYMENT_V1")
                        && !currentPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_MYPOS_INTEGRATED_REFUND_V1")) {
                    return false;
                }

                MyPOSSmartTransactionResponse transactionResponse =
                        mGson.fromJson(currentPayment.getResponse(), MyPOSSmartTransactionResponse.class);

                // A parsed response needs a nonzero STAN, an authorization code and a date time,
                // which are the three values initVoid sends.
                if (transactionResponse.getStan() == 0
                        || StringUtils.isNullOrEmpty(transactionResponse.getAuthorizationCode())
                        || StringUtils.isNullOrEmpty(transactionResponse.getDateTime())) {
                    return false;
                }
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, "VOID transaction resolution failed", e);
            return false;
        }

        // A period of -1 disables voiding entirely; 0 means there is no time limit.
        if (myPosVoidTransactionValidityPeriod == -1) {
            return false;
        }

        if (myPosVoidTransactionValidityPeriod == 0) {
            return true;
        }

        // Otherwise the period is in seconds, and toSeconds truncates: a receipt 120.9 s old
        // counts as 120, so it passes a period of 120. A receipt without a date time always
        // passes.
        return currentReceipt.getDateTime() == null || TimeUnit.MILLISECONDS.toSeconds(
                DateTimeUtil.getCurrentDateTime().getTime() - currentReceipt.getDateTime().getTime()) <= myPosVoidTransactionValidityPeriod;
    }
}
