/*
 * Builds and launches card transactions through the smartsdk API and Android activities.
 * prepareRequest delegates to getTransactionRequest, which picks PAYMENT, REFUND or VOID from the
 * amount sign, the allow-void flag and a void eligibility check. It also fills in a positive
 * amount, a supported currency and a fresh foreign transaction id, and for VOID it copies the
 * STAN, authorization code and date-time from the original card response. startTransaction then
 * serializes the request to JSON, stores it as a critical event log entry and as a sticky event,
 * and passes it to the matching init method. That method opens an activity for result with request
 * code 881, 882 or 883. The lifecycle methods init, connect, update and disconnect do nothing.
 */
package hr.fenmera.adeopos.integration.payment.card.zenrivel;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CardTxZenrivelFinishedVoidFailed;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.EventLog;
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

import pl.payone.smartsdk.API;
import pl.payone.smartsdk.Currency;
import pl.payone.smartsdk.Payment;
import pl.payone.smartsdk.ReceiptPrintMode;
import pl.payone.smartsdk.Refund;

public class CardPaymentClientZenrivelImpl implements ICardPaymentClient<ZenrivelTransactionRequest> {

    private static final String TAG = "CardPaymentClientZenrivelImpl";

    private static final String SKIP_CONFIRMATION_SCREEN = "skip_confirmation_screen";
    private static final String RECEIPT_PRINT_MODE = "receipt_print_mode";
    private static final String STAN = "STAN";
    private static final String AUTHORIZATION_CODE = "authorization_code";
    private static final String DATE_TIME = "date_time";

    /**
     * A single Gson instance serves both to serialize requests in startTransaction and to parse
     * the stored original responses on the void path.
     */
    private final Gson mGson = new Gson();

    @Override
    public void init(Context context, BasicData basicData) {
        // no init required
    }

    @Override
    public void connect(BasicData basicData, int timeout) {
        // no connect required
    }

    @Override
    public void update() {
        // no update required
    }

    @Override
    public void disconnect() {
        // no disconnect required
    }

    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        // This integration reports no connection status, so callers get null.
        return null;
    }

    @Override
    public ZenrivelTransactionRequest prepareRequest(final Receipt originalReceipt, final Receipt currentReceipt, String foreignTransactionId, boolean cardPaymentAllowVoid, BasicData basicData, double amount,
                                                   IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {
        // Throws AdeoPOSException, through resolveCurrency, when the company currency is not one
        // of the supported codes.
        ZenrivelTransactionRequest zenrivelTransactionRequest = getTransactionRequest(originalReceipt, currentReceipt, foreignTransactionId, cardPaymentAllowVoid, amount, basicData, paymentTypeManager);
        return zenrivelTransactionRequest;
    }

    @Override
    public void startTransaction(PosActivity activity, ZenrivelTransactionRequest request) {
        // save Card Transaction Request Event
        String cardTransactionRequestString = mGson.toJson(request);
        // The log entry and the sticky event are written before any activity is launched. So the
        // serialized request is recorded even when the type matches none of the three branches
        // below and nothing starts.
        logRequest(activity.getPosManager(), request, cardTransactionRequestString);
        EventFireHelper.postStickyCardTxRequestObjectEvent(cardTransactionRequestString);

        // Start the transaction according to transactionType
        if (ZenrivelCardTransactionType.PAYMENT.equals(request.getTransactionType())) {
            initPayment(activity, request);
        } else if (ZenrivelCardTransactionType.REFUND.equals(request.getTransactionType())) {
            initRefund(activity, request);
        } else if (ZenrivelCardTransactionType.VOID.equals(request.getTransactionType())) {
            initVoid(activity, request);
        }
    }

    private void logRequest(IPosManager posManager, ZenrivelTransactionRequest request, String cardTransactionRequestObject) {
        // The key stays empty when the type is none of the three, and the entry is then saved
        // under that empty key.
        String logEventKey = "";
        if (ZenrivelCardTransactionType.PAYMENT.equals(request.getTransactionType())) {
            logEventKey = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_PAYMENT_REQUEST";
        } else if (ZenrivelCardTransactionType.REFUND.equals(request.getTransactionType())) {
            logEventKey = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_REFUND_REQUEST";
        } else if (ZenrivelCardTransactionType.VOID.equals(request.getTransactionType())) {
            logEventKey = "KEY_ZENRIVEL_INTEGRATED_TRANSACTION_VOID_REQUEST";
        }

        posManager.getEventLogManager().saveEventLogMessage(EventLog.LOG_LEVEL_CRITICAL, logEventKey, cardTransactionRequestObject);
    }


    @Override
    public void initPayment(PosActivity activity, ZenrivelTransactionRequest request) {
        // Request code 881 must match the code ZenrivelHelper treats as payment by default.
        API.openPaymentActivity(
                activity,
                Payment.builder()
                        .productAmount(request.getAmount())
                        .currency(request.getCurrency())
                        .foreignTransactionId(request.getForeignTransactionId())
                        .build(),
                881,
                true
        );

    }

    @Override
    public void initRefund(PosActivity activity, ZenrivelTransactionRequest request) {
        // Request code 882 is the one ZenrivelHelper maps to the refund log key and the refund
        // schema. The amount arrives already made positive by getTransactionRequest.
        API.openRefundActivity(
                activity,
                Refund.builder()
                        .refundAmount(request.getAmount())
                        .currency(request.getCurrency())
                        .foreignTransactionId(request.getForeignTransactionId())
                        .build(),
                882,
                true
        );
    }

    @Override
    public void initVoid(PosActivity activity, ZenrivelTransactionRequest request) {
        // The void is sent as a plain Intent action rather than through an API builder. It
        // identifies the original transaction only by the three values copied in
        // getTransactionRequest, so the request's amount and currency are not sent. The
        // confirmation screen is skipped and receipts print automatically.
        Intent voidIntent = new Intent("pl.payone.transaction.VOID_EX");

        voidIntent.putExtra(SKIP_CONFIRMATION_SCREEN, true);
        voidIntent.putExtra(RECEIPT_PRINT_MODE, ReceiptPrintMode.AUTOMATICALLY.getValue());
        voidIntent.putExtra(STAN, request.getStan());
        voidIntent.putExtra(AUTHORIZATION_CODE, request.getAuthorizationCode());
        voidIntent.putExtra(DATE_TIME, request.getDateTime());

        // 883 is the code ZenrivelHelper maps to the void log key and schema.
        activity.startActivityForResult(voidIntent, 883);

    }

    // without cardPaymentAllowVoid: PAYMENT for a positive amount, REFUND otherwise
    // with cardPaymentAllowVoid: VOID if possible, otherwise REFUND for a positive amount, PAYMENT otherwise
    // VOID can be created only if cardPaymentAllowVoid == true and foreignTransactionId == null
    private ZenrivelTransactionRequest getTransactionRequest(final Receipt originalReceipt, final Receipt currentReceipt,
                                                           String foreignTransactionId, boolean cardPaymentAllowVoid, double amount,
                                                           BasicData basicData, IPaymentTypeManager paymentTypeManager) throws AdeoPOSException {

        // determine the ZenrivelCardTransactionType
        boolean isPositiveAmount = amount > 0.0;
        // Worked cases without void permission: 25.00 gives PAYMENT, while -25.00 and 0.0 both
        // give REFUND because zero is not positive. With permission but no possible void, 25.00
        // gives REFUND and -25.00 gives PAYMENT.
        ZenrivelCardTransactionType transactionType;
        if (!cardPaymentAllowVoid) {
            // can create PAYMENT or REFUND, but no VOID
            transactionType = isPositiveAmount ? ZenrivelCardTransactionType.PAYMENT : ZenrivelCardTransactionType.REFUND;
        } else {
            // can create void if possible, otherwise
            // REFUND for positive amount, PAYMENT for negative amount
            if (foreignTransactionId == null && canCallTransactionVoidCheck(originalReceipt, currentReceipt, basicData.getVoidTransactionValidityPeriod(), paymentTypeManager)) {
                // Short-circuit evaluation means the void check runs only when
                // foreignTransactionId is null. Because that check pops the sticky void-failed
                // event, a non-null id leaves the event in place for a later call.
                transactionType = ZenrivelCardTransactionType.VOID;
            } else if (isPositiveAmount) {
                transactionType = ZenrivelCardTransactionType.REFUND;
            } else {
                transactionType = ZenrivelCardTransactionType.PAYMENT;
            }
        }

        // The foreignTransactionId parameter only steers the choice above and is never copied into
        // the request.
        ZenrivelTransactionRequest zenrivelTransactionRequest = new ZenrivelTransactionRequest();
        zenrivelTransactionRequest.setTransactionType(transactionType);

        // originalReceipt is dereferenced here for every transaction type, so it must be non-null,
        // whereas currentReceipt may be null.
        zenrivelTransactionRequest.setOriginalReceiptIntegrationId(originalReceipt.getIntegrationId());

        // always use a positive amount
        zenrivelTransactionRequest.setAmount(Math.abs(amount));

        // use the basic data currency
        zenrivelTransactionRequest.setCurrency(resolveCurrency(basicData.getCompanyCurrency()));

        // every request gets a new foreign transaction id
        zenrivelTransactionRequest.setForeignTransactionId(UUID.randomUUID().toString());

        // When the original card payment has the Zenrivel payment or refund schema, its stored
        // JSON response is parsed. Its STAN, authorization code and date-time then become the
        // identifiers that initVoid sends. canCallTransactionVoidCheck has already required a
        // stored response to hold a non-zero STAN and non-empty values for the other two.
        if (transactionType == ZenrivelCardTransactionType.VOID) {
            hr.fenmera.adeoposlib.dao.generated.Payment originalCardPayment = CardsUtil.getCardPayment(originalReceipt, paymentTypeManager, false);
            if (originalCardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_ZENRIVEL_INTEGRATED_PAYMENT_V1")
                    || originalCardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_ZENRIVEL_INTEGRATED_REFUND_V1")) {
                ZenrivelTransactionResponse originalCardResponse = mGson.fromJson(originalCardPayment.getResponse(), ZenrivelTransactionResponse.class);
                zenrivelTransactionRequest.setStan(originalCardResponse.getStan());
                zenrivelTransactionRequest.setAuthorizationCode(originalCardResponse.getAuthorizationCode());
                zenrivelTransactionRequest.setDateTime(originalCardResponse.getDateTime());
            }
        }

        return zenrivelTransactionRequest;
    }

    /**
     * Matches the code case-insensitively against four codes, so "eur" gives EUR. "HRK", or null
     * or empty input, all end in the AdeoPOSException carrying the currency message resource.
     */
    private Currency resolveCurrency(String currency) throws AdeoPOSException {
        Currency converted = null;
        if (StringUtils.isNotEmpty(currency)) {
            switch (currency.toUpperCase()) {
                case "USD":
                    converted = Currency.USD;
                    break;
                case "PLN":
                    converted = Currency.PLN;
                    break;
                case "RSD":
                    converted = Currency.RSD;
                    break;
                case "EUR":
                    converted = Currency.EUR;
                    break;
            }
        }

        if (converted == null) {
            throw new AdeoPOSException(R.string.msg_card_integration_currency);
        }

        return converted;
    }

    /**
     * Decides whether a VOID may be used instead of a refund or payment. In order it checks a
     * sticky skip flag, that a current receipt exists with the same integration id as the
     * original, that the card payments have the Zenrivel schema with usable stored data, and the
     * time window. The first test that fails returns false.
     */
    private boolean canCallTransactionVoidCheck(Receipt originalReceipt, final Receipt currentReceipt, long voidTransactionValidityPeriod,
                                                IPaymentTypeManager paymentTypeManager) {
        {
            // check to skip VOID
            CardTxZenrivelFinishedVoidFailed cardTxZenrivelFinishedVoidFailed = EventFireHelper.popStickyCardTxZenrivelFinishedVoidFailed();

            // The sticky event is popped before any other test. So a set skip flag suppresses
            // exactly one void attempt, and the event is consumed even when a later test fails.
            if (cardTxZenrivelFinishedVoidFailed != null &&
                    cardTxZenrivelFinishedVoidFailed.skipVoid != null &&
                    cardTxZenrivelFinishedVoidFailed.skipVoid) {
                return false;
            }

            if (currentReceipt == null) {
                // no current receipt, so the VOID can not be called
                return false;
            }

            if (!ReceiptHelper.receiptsHaveSameIntegrationId(originalReceipt, currentReceipt)) {
                return false;
            }

            // resolve card payment on current receipt
            hr.fenmera.adeoposlib.dao.generated.Payment currentCardPayment = CardsUtil.getCardPayment(currentReceipt, paymentTypeManager, true);

            // VOID can be called only if the current card payment is of the Zenrivel payment or refund schema
            if (!"POS_SCHEMA_ZENRIVEL_INTEGRATED_PAYMENT_V1".equalsIgnoreCase(currentCardPayment.getObjectType())
                    && !"POS_SCHEMA_ZENRIVEL_INTEGRATED_REFUND_V1".equalsIgnoreCase(currentCardPayment.getObjectType())) {
                return false;
            }

            // check mandatory data provided
            try {
                // resolve card payment on original receipt
                hr.fenmera.adeoposlib.dao.generated.Payment originalCardPayment = CardsUtil.getCardPayment(originalReceipt, paymentTypeManager, false);

                // check response containing needed data
                if (StringUtils.isNotEmpty(originalCardPayment.getResponse())) {
                    // When a response is stored, the original payment must also have a Zenrivel
                    // schema, so a Zenrivel current payment set against an original of another
                    // schema is refused.
                    if (!originalCardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_ZENRIVEL_INTEGRATED_PAYMENT_V1")
                            && !originalCardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_ZENRIVEL_INTEGRATED_REFUND_V1")) {
                        return false;
                    }

                    // response exists, check if payment response contains data needed for VOID
                    ZenrivelTransactionResponse originalCardPaymentResponse = mGson.fromJson(originalCardPayment.getResponse(), ZenrivelTransactionResponse.class);
                    // A STAN of 0, an empty authorization code or an empty date-time each refuse
                    // the void, because initVoid needs all three to identify the transaction.
                    if (originalCardPaymentResponse.getStan() == 0 ||
                            StringUtils.isNullOrEmpty(originalCardPaymentResponse.getAuthorizationCode()) ||
                            StringUtils.isNullOrEmpty(originalCardPaymentResponse.getDateTime())) {
                        return false;
                    }
                } else if (originalCardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_ZENRIVEL_INTEGRATED_PAYMENT_V1")
                        || originalCardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_ZENRIVEL_INTEGRATED_REFUND_V1")) {
                    // no response, so the data needed for VOID is missing
                    return false;
                }
            } catch (Exception e) {
                // Any exception while resolving the original payment or parsing its JSON is logged
                // and turned into false. The request then falls back to a refund or payment
                // instead of failing to prepare.
                LoggingUtil.e(TAG, "VOID transaction resolution failed", e);
                return false;
            }

            // check the period in which VOID is allowed to be performed
            if (voidTransactionValidityPeriod == -1) {
                // VOID transaction never allowed, REFUND, instead
                return false;
            } else if (voidTransactionValidityPeriod == 0) {
                // no expiration of the VOID payment, always allow VOID if possible
                return true;
            } else {
                // A receipt without a date-time cannot be aged, so the void is allowed.
                if (originalReceipt.getDateTime() == null) {
                    return true;
                }
                // The period is in seconds, and the conversion truncates. With a period of 300, a
                // receipt 270 000 ms old counts as 270 s and passes, and even 300 999 ms counts as
                // 300 s and passes, while 301 s is refused. A negative period other than -1, such
                // as -5, refuses any receipt that is not dated in the future.
                long diff = DateTimeUtil.getCurrentDateTime().getTime() - originalReceipt.getDateTime().getTime();
                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

                return diffSeconds <= voidTransactionValidityPeriod;
            }
        }
    }


}
