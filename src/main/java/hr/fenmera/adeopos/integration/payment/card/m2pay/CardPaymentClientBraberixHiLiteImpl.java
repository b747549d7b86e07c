/*
 * Runs Braberix card transactions through a wrapper object created by init. prepareRequest decides
 * the type, amount, currency and, for voids, the original transaction id, and stores them all in
 * the request. startTransaction logs and posts the serialized request and dispatches on the
 * request's own type to a sale, refund or reversal call on the wrapper. No choice is kept on the
 * instance between the two calls; the only shared state is the wrapper, which getConnectionStatus
 * creates on demand.
 */
package hr.fenmera.adeopos.integration.payment.card.m2pay;

import android.content.Context;

import com.google.gson.Gson;
import com.braberix.api.Currency;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.exception.AdeoPOSException;
import hr.fenmera.adeoposlib.manager.IPaymentTypeManager;
import hr.fenmera.adeoposlib.manager.IReceiptManager;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Card client that drives a Braberix device through the Braberix wrapper. init must run before
 * connect, update or any transaction call; only disconnect and getConnectionStatus guard against a
 * missing instance.
 */
public class CardPaymentClientBraberixHiLiteImpl implements ICardPaymentClient<BraberixTransactionRequest> {

    private static final String TAG = "CardPaymentClientBraberixHiLiteImpl";
    private final Gson mGson = new Gson();
    /**
     * Null until init runs; each further init call replaces it.
     */
    private Braberix braberix;

    @Override
    public void init(Context appCtx, BasicData basicData) {
        this.braberix = new Braberix(appCtx, basicData.getCardPaymentDeviceSharedSecret());
    }

    @Override
    public void connect(BasicData basicData, int timeout) {
        final String deviceMacAdd = StringUtils.formatBluetoothMacAddress(basicData.getCardPaymentDeviceAddress());
        // The timeout arrives in seconds and is passed in milliseconds, so 30 becomes 30000.
        this.braberix.connect(basicData.getCardPaymentDeviceName(), deviceMacAdd, timeout * 1000);
    }

    @Override
    public void disconnect() {
        if (braberix != null) {
            this.braberix.disconnect();
        }
    }

    @Override
    public ConnectionStatus getConnectionStatus(Context appCtx, BasicData basicData) {
        // Creates the wrapper on first use, so a status query works before init, unlike connect
        // and the transaction calls.
        if (braberix == null) {
            init(appCtx, basicData);
        }
        return this.braberix.getConnectionStatus();
    }

    @Override
    public void update() {
        braberix.update();
    }

    @Override
    public BraberixTransactionRequest prepareRequest(final Receipt receipt, final Receipt originalReceipt, String receiptPaymentNote, boolean isPaymentVoid, BasicData basicData, double paymentAmount, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptIntegrationManager) throws AdeoPOSException {
        // Zero is not positive, so a non-void zero amount is sent as a refund.
        final boolean isPositiveAmount = (paymentAmount > 0);
        BraberixCardTransactionType braberixCardTransactionType;
        boolean isVoid = false;

        if (!isPaymentVoid) {
            if (isPositiveAmount) {
                braberixCardTransactionType = BraberixCardTransactionType.PAYMENT;
            } else {
                braberixCardTransactionType = BraberixCardTransactionType.REFUND;
            }
        } else {
            // Voidability is judged from the card payment on receipt itself; originalReceipt is
            // not consulted anywhere in this method.
            isVoid = canCallTransactionVoidCheck(basicData.getVoidTransactionValidityPeriod(), receipt, paymentTypeManager);

            // A voidable payment is reversed by its own kind: the payment schema gives
            // VOID_PAYMENT, and refund, the only other schema that passes the check, gives
            // VOID_REFUND. Otherwise the direction flips, a positive amount becoming a refund and
            // a negative or zero one a payment.
            if (isVoid) {
                String paymentType = CardsUtil.getCardPayment(receipt, paymentTypeManager, true).getObjectType();
                if ("POS_SCHEMA_BRABERIX_PAYMENT_V1".equalsIgnoreCase(paymentType)) {
                    braberixCardTransactionType = BraberixCardTransactionType.VOID_PAYMENT;
                } else {
                    braberixCardTransactionType = BraberixCardTransactionType.VOID_REFUND;
                }
            } else if (isPositiveAmount) {
                braberixCardTransactionType = BraberixCardTransactionType.REFUND;
            } else {
                braberixCardTransactionType = BraberixCardTransactionType.PAYMENT;
            }
        }

        BraberixTransactionRequest request = new BraberixTransactionRequest();
        request.setTransactionType(braberixCardTransactionType);
        request.setOriginalReceiptIntegrationId(receipt.getIntegrationId());
        // The amount is always sent unsigned, because the type carries the direction. The currency
        // is the one in force now, and resolveCurrency throws for an unsupported code, which
        // aborts the request.
        request.setAmount(Math.abs(paymentAmount));
        request.setCurrency(resolveCurrency(basicData.getDateResolvedHRCurrency(DateTimeUtil.getCurrentDateTime())));

        if (isVoid) {
            // Only voids carry the terminal's transaction id, taken from the stored response that
            // the check has already confirmed holds a non-empty id.
            request.setOriginalTransactionId(geteFTTransactionID(CardsUtil.getCardPayment(receipt, paymentTypeManager, false)));
        }

        return request;
    }

    @Override
    public void startTransaction(PosActivity baseActivity, BraberixTransactionRequest request) {
        final String requestPayload = mGson.toJson(request);
        BraberixHelper.logTxRequest(baseActivity.getPosManager(), request, requestPayload);
        EventFireHelper.postStickyCardTxRequestObjectEvent(requestPayload);

        // Both void types go to initVoid, which picks the reversal call; a request with no
        // matching type starts nothing.
        if (BraberixCardTransactionType.PAYMENT.equals(request.getTransactionType())) {
            initPayment(baseActivity, request);
        } else if (BraberixCardTransactionType.REFUND.equals(request.getTransactionType())) {
            initRefund(baseActivity, request);
        } else if (BraberixCardTransactionType.VOID_PAYMENT.equals(request.getTransactionType())) {
            initVoid(baseActivity, request);
        } else if (BraberixCardTransactionType.VOID_REFUND.equals(request.getTransactionType())) {
            initVoid(baseActivity, request);
        }
    }

    @Override
    public void initPayment(PosActivity baseActivity, BraberixTransactionRequest request) {
        // The decimal amount is converted to hundredths before the wrapper call.
        this.braberix.sale(transformAmount(request.getAmount()), request.getCurrency());
    }

    @Override
    public void initRefund(PosActivity baseActivity, BraberixTransactionRequest request) {
        this.braberix.refund(transformAmount(request.getAmount()), request.getCurrency());
    }

    @Override
    public void initVoid(PosActivity baseActivity, BraberixTransactionRequest request) {
        if (BraberixCardTransactionType.VOID_PAYMENT.equals(request.getTransactionType())) {
            this.braberix.saleReversal(transformAmount(request.getAmount()), request.getCurrency(), request.getOriginalTransactionId());
        } else if (BraberixCardTransactionType.VOID_REFUND.equals(request.getTransactionType())) {
            this.braberix.refundReversal(transformAmount(request.getAmount()), request.getCurrency(), request.getOriginalTransactionId());
        }
    }

    /**
     * Returns false as soon as any condition fails. The payment schema must be a Braberix payment
     * or refund, and the stored response must be present and hold a non-empty transaction id. The
     * receipt must also fall within the validity period. An exception while parsing also returns
     * false.
     */
    private boolean canCallTransactionVoidCheck(long voidTransactionValidityPeriod, Receipt originalReceipt, IPaymentTypeManager paymentTypeManager) {
        Payment payment = CardsUtil.getCardPayment(originalReceipt, paymentTypeManager, true);

        if (!"POS_SCHEMA_BRABERIX_PAYMENT_V1".equalsIgnoreCase(payment.getObjectType()) && !"POS_SCHEMA_BRABERIX_REFUND_V1".equalsIgnoreCase(payment.getObjectType())) {
            return false;
        }

        try {
            // Objects with an empty response carry no transaction id and cannot be reversed.
            if (StringUtils.isNullOrEmpty(payment.getResponse())) {
                return false;
            }
            if (StringUtils.isNotEmpty(payment.getResponse()) && StringUtils.isNotEmpty(payment.getObjectType())) {
                if (!payment.getObjectType().equalsIgnoreCase("POS_SCHEMA_BRABERIX_PAYMENT_V1")
                        && !payment.getObjectType().equalsIgnoreCase("POS_SCHEMA_BRABERIX_REFUND_V1")) {
                    return false;
                } else {
                    String eFTTransactionID = mGson.fromJson(payment.getResponse(), BraberixTransactionResponse.class)
                            .geteFTTransactionID();
                    if (StringUtils.isNullOrEmpty(eFTTransactionID)) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, "VOID transaction resolution failed", e);
            return false;
        }

        // A period of -1 forbids voiding and 0 allows it at any age; positive values are a limit
        // in seconds.
        if (voidTransactionValidityPeriod == -1L) {
            return false;
        }

        if (voidTransactionValidityPeriod == 0L) {
            return true;
        }

        // -2 allows voiding until the end of the receipt's day
        if (voidTransactionValidityPeriod == -2L) {
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTime(originalReceipt.getDateTime());
            endOfDay.set(Calendar.HOUR_OF_DAY, 23);
            endOfDay.set(Calendar.MINUTE, 59);
            endOfDay.set(Calendar.SECOND, 0);
            endOfDay.set(Calendar.MILLISECOND, 0);
            Date lastDayEnd = endOfDay.getTime();

            Date now = DateTimeUtil.getCurrentDateTime();
            return !now.after(lastDayEnd);
        }

        // Without a receipt time the age cannot be measured, so the void is allowed.
        if (originalReceipt.getDateTime() == null) {
            return true;
        }

        // Seconds are truncated: with a period of 600, a receipt 600.5 seconds old is still
        // voidable.
        long diffInMillis = DateTimeUtil.getCurrentDateTime().getTime() - originalReceipt.getDateTime().getTime();
        long secondDifference = TimeUnit.MILLISECONDS.toSeconds(diffInMillis);
        return secondDifference <= voidTransactionValidityPeriod;
    }

    private String geteFTTransactionID(final Payment payment) {
        // Called only for voids, after the check has parsed the same response and found a
        // non-empty id.
        return mGson.fromJson(payment.getResponse(), BraberixTransactionResponse.class)
                .geteFTTransactionID();
    }

    private Currency resolveCurrency(String currencyIso) throws AdeoPOSException {
        // The code is upper-cased first, so "eur" maps to EUR; an empty code or any code outside
        // these six throws below.
        if (StringUtils.isNotEmpty(currencyIso)) {
            switch (currencyIso.toUpperCase()) {
                case "EUR":
                    return Currency.EUR;

                case "HRK":
                    return Currency.HRK;

                case "BGN":
                    return Currency.BGN;

                case "CHF":
                    return Currency.CHF;

                case "RON":
                    return Currency.RON;

                case "GBP":
                    return Currency.GBP;
            }
        }

        throw new AdeoPOSException(R.string.msg_card_integration_currency);
    }

    private BigInteger transformAmount(double doubleAmount) {
        // Scales to hundredths and rounds to the nearest whole number, which also absorbs
        // floating-point error: 0.1 gives 10.000000000000002 after scaling and 10 after rounding,
        // and 19.99 gives 1999.
        BigInteger bigInteger = BigDecimal.valueOf(Math.round(doubleAmount * 100)).toBigInteger();
        return bigInteger;
    }
}
