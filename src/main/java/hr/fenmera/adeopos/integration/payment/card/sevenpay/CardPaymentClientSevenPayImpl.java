/*
 * Builds card transaction requests for an external payment app and starts that app with the
 * request as JSON in an intent extra. prepareRequest chooses sale, refund or void from the amount
 * sign, the void setting and checks on the current and previous receipts, and stores the choice in
 * serviceType. startTransaction later dispatches on that field, so prepareRequest must run first
 * on the same instance. init must run before both, because building a request reads resources
 * through the stored context and the launch reads the app's package name from the stored basic
 * data.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CardTxSevenPayFinishedVoidFailed;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.ReceiptHelper;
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
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.concurrent.TimeUnit;

public class CardPaymentClientSevenPayImpl implements ICardPaymentClient<SevenPayTransactionRequest> {

    private static final String TAG = "CardPaymentClient7PayImpl";

    /**
     * One Gson instance serializes requests and parses stored payment responses for every call on
     * this client.
     */
    private final Gson mGson = new Gson();

    BasicData mBasicData;
    Context mContext;
    /**
     * Type chosen by the last getTransactionRequest call; while it is still null, startTransaction
     * logs and posts the request but launches nothing.
     */
    SevenPayTransactionType serviceType;


    /**
     * getTransactionRequest needs mContext and launchSevenPayActivity needs mBasicData, so both
     * fail if called before init.
     */
    @Override
    public void init(final Context context, final BasicData basicData) {
        mContext = context;
        mBasicData = basicData;
    }

    @Override
    public void connect(BasicData basicData, int timeout) {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        return null;
    }

    @Override
    public void update() {
    }

    /**
     * cardPaymentTransactionType is not used; the type is derived inside getTransactionRequest,
     * which also sets serviceType as a side effect.
     */
    @Override
    public SevenPayTransactionRequest prepareRequest(final Receipt receipt, final Receipt previousVisibleReceipt, final String cardPaymentTransactionType, final boolean isVoidEnabled, final BasicData basicData, final double totalAmount, final IPaymentTypeManager paymentTypeManager, final IReceiptManager receiptManager) throws AdeoPOSException {
        return getTransactionRequest(receipt, previousVisibleReceipt, isVoidEnabled, totalAmount, basicData, paymentTypeManager, receiptManager);
    }

    @Override
    public void startTransaction(PosActivity posActivity, SevenPayTransactionRequest transactionRequest) {
        // The request is serialized once for the event log and the sticky event; the launch
        // serializes it again.
        String request = mGson.toJson(transactionRequest);
        SevenPayHelper.logTxRequest(posActivity.getPosManager(), transactionRequest, request);
        EventFireHelper.postStickyCardTxRequestObjectEvent(request);
        // Dispatch follows serviceType left by prepareRequest, not the transactionType field
        // inside the request.
        if (serviceType == SevenPayTransactionType.SALE)
            initPayment(posActivity, transactionRequest);
        else if (serviceType == SevenPayTransactionType.REFUND)
            initRefund(posActivity, transactionRequest);
        else if (serviceType == SevenPayTransactionType.VOID)
            initVoid(posActivity, transactionRequest);
    }

    /**
     * Sale, refund and void all launch the app the same way, since the type travels inside the
     * request.
     */
    @Override
    public void initPayment(PosActivity posActivity, final SevenPayTransactionRequest transactionRequest) {
        launchSevenPayActivity(posActivity, transactionRequest);
    }

    @Override
    public void initRefund(PosActivity posActivity, final SevenPayTransactionRequest transactionRequest) {
        launchSevenPayActivity(posActivity, transactionRequest);
    }

    @Override
    public void initVoid(PosActivity posActivity, final SevenPayTransactionRequest transactionRequest) {
        launchSevenPayActivity(posActivity, transactionRequest);
    }

    /**
     * Create transaction request for service
     *
     * @param receipt currently processing receipt
     * @param previousReceipt previously open non cash receipt
     * @param isVoidEnabled boolean if identify which logic for determining tx type should be used
     * @param totalAmount total amount for processing
     * @param basicData company data
     * @param paymentTypeManager used to get Payment data - used to map between {@link Receipt} and {@link SevenPayTransactionResponse}
     * @param receiptManager used to get up to date ReceiptOrder number.
     * @return {@link SevenPayTransactionRequest} for further calls
     * @throws AdeoPOSException if something goes wrong
     */
    private SevenPayTransactionRequest getTransactionRequest(final Receipt receipt, final Receipt previousReceipt, final boolean isVoidEnabled, final double totalAmount, final BasicData basicData, final IPaymentTypeManager paymentTypeManager, final IReceiptManager receiptManager) throws AdeoPOSException {
        boolean amountPositive = totalAmount > 0;
        
        // Without void support the amount sign decides: 150.00 gives SALE, while -20.00 or 0 gives
        // REFUND.
        if (!isVoidEnabled) {
            if (amountPositive) {
                serviceType = SevenPayTransactionType.SALE;
            } else {
                serviceType = SevenPayTransactionType.REFUND;
            }
        } else {
            // With void support, a voidable previous card payment gives VOID; otherwise a positive
            // amount gives REFUND and a negative or zero amount gives SALE.
            if (canCallTransactionVoidCheck(receipt, previousReceipt, basicData.getVoidTransactionValidityPeriod(), paymentTypeManager)) {
                serviceType = SevenPayTransactionType.VOID;
            } else {
                if (amountPositive) {
                    serviceType = SevenPayTransactionType.REFUND;
                } else {
                    serviceType = SevenPayTransactionType.SALE;
                }
            }
        }

        boolean testing = mContext.getResources().getBoolean(R.bool.is_fiscalization_test);
        SevenPayTransactionRequest transactionRequest = new SevenPayTransactionRequest();
        transactionRequest.setPartnerID(mContext.getResources().getString(R.string.seven_pay_partner_id));
        // When the fiscalization test flag is set, a fixed tax ID replaces the company's.
        transactionRequest.setMerchantTaxID(testing ? "12345678903" : basicData.getHrOib());
        transactionRequest.setSenderAppID("hr.fenmera.adeopos.global.test:hr.fenmera.adeopos.activity.PosActivity");
        transactionRequest.setVersion("2.1");
        // Integer.valueOf throws NumberFormatException when the POS number is not a plain integer.
        transactionRequest.setEcrID(Integer.valueOf(basicData.getPosNumber()));
        // A receipt that has no order yet takes the next order from the receipt manager.
        transactionRequest.setSequenceNumber(receipt.getReceiptOrder() != null ? receipt.getReceiptOrder().intValue() : receiptManager.getReceiptOrderNext());
        // The enum's string form must be numeric, because it is parsed into the integer type code.
        transactionRequest.setTransactionType(Integer.valueOf(serviceType.toString()));
        // The amount goes out in minor units: 12.5 is formatted to two decimals as "12.50", and
        // removing the dot gives 1250.
        transactionRequest.setTransactionAmount(Integer.valueOf(NumberUtil.formatAsDecimalWithDotSeparator(totalAmount, 2).replace(".", "")));
        // Any currency other than EUR or RSD throws here, so no request is built.
        transactionRequest.setAmountCurrency(getCurrencyNumericCode(basicData.getCompanyCurrency()));
        transactionRequest.setTimestamp(DateTimeUtil.getCurrentDateTime(DateTimeFormat.SEVEN_PAY_DATE_TIME));
        transactionRequest.setIdToken(basicData.getIdToken());
        RequestAdditionalData additionalData = new RequestAdditionalData();
        // The GUID starts empty and is filled below only for void and refund.
        additionalData.setGuid("");
        transactionRequest.setAdditionalData(additionalData);

        // For void and refund, the GUID is copied from the response stored on the current
        // receipt's card payment, and a void also takes that response's sequence number instead of
        // the receipt order.
        if (serviceType == SevenPayTransactionType.VOID || serviceType == SevenPayTransactionType.REFUND) { // buildaj GUID od prethodne transakcije
            // Reads the stored response of the card payment on this receipt; an empty one leaves
            // the GUID empty, and an unparsable one fails here.
            final Payment cardPayment = CardsUtil.getCardPayment(receipt, paymentTypeManager, false);
            final SevenPayTransactionResponse previousTransactionResponse = mGson.fromJson(cardPayment.getResponse(), SevenPayTransactionResponse.class);
            if (serviceType == SevenPayTransactionType.VOID)
                transactionRequest.setSequenceNumber(previousTransactionResponse.getSequenceNumber());
            if (previousTransactionResponse != null)
                transactionRequest.getAdditionalData().setGuid(previousTransactionResponse.getAdditionalData().getGuid());
        }

        return transactionRequest;
    }

    /**
     * Returns true only when each check passes, in this order: no void-failed flag; a previous
     * receipt with the same integration id and a sale or refund card payment; a current card
     * payment with a non-empty sale or refund response that was not declined; a validity period
     * other than -1; and then a period of 0, a missing receipt time, or a receipt age within the
     * period.
     */
    private boolean canCallTransactionVoidCheck(final Receipt receipt, final Receipt previousReceipt, final long voidTransactionValidityPeriod, final IPaymentTypeManager paymentTypeManager) {
        // After a void has failed, the posted flag makes this check return false, so the next
        // request falls back to sale or refund.
        final CardTxSevenPayFinishedVoidFailed skipVoidPayload = EventFireHelper.popStickyCardTxSevenPayFinishedVoidFailed();
        if (skipVoidPayload != null && skipVoidPayload.skipVoid != null && skipVoidPayload.skipVoid) {
            return false; // previous transaction failed during void, so let normal logic go
        }
        if (previousReceipt == null) {
            return false;
        }
        if (!ReceiptHelper.receiptsHaveSameIntegrationId(receipt, previousReceipt)) {
            return false;
        }
        final Payment previousCardPayment = CardsUtil.getCardPayment(previousReceipt, paymentTypeManager, true);
        // Only a previous payment stored under the sale or refund schema qualifies; one stored
        // under the void schema does not.
        if (!"POS_SCHEMA_SEVEN_PAY_SALE_V1".equalsIgnoreCase(previousCardPayment.getObjectType()) &&
                !"POS_SCHEMA_SEVEN_PAY_REFUND_V1".equalsIgnoreCase(previousCardPayment.getObjectType())) { // mora isti payment/receipt imat pattern dopustivog tipa
            return false;
        }
        // Any exception while reading or parsing the current payment, for example a malformed JSON
        // response, is logged and disables the void.
        try {
            final Payment txPayment = CardsUtil.getCardPayment(receipt, paymentTypeManager, false);
            // An empty response holds no sequence number or GUID to void, so void is not allowed.
            if (StringUtils.isNullOrEmpty(txPayment.getResponse())) {
                return false;
            }
            if (StringUtils.isNotEmpty(txPayment.getResponse())
                    && (!txPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_SEVEN_PAY_SALE_V1")
                        && !txPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_SEVEN_PAY_REFUND_V1"))) {
                return false;
            } else if (StringUtils.isNotEmpty(txPayment.getResponse())) {
                final SevenPayTransactionResponse txResponsePayload = mGson.fromJson(txPayment.getResponse(), SevenPayTransactionResponse.class);
                // A stored response whose action result equals the DECLINED code cannot be voided.
                if (txResponsePayload.getActionResult().equals(Integer.valueOf(SevenPayActionResult.DECLINED.toString()))) {
                    return false;
                }
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, "VOID transaction resolution failed", e);
            return false;
        }
        if (voidTransactionValidityPeriod == -1L) { // ako je validity -1 ne dopuštamo VOIDing ikad
            return false;
        }
        if (voidTransactionValidityPeriod == 0L) { // ako nemamo nikakav validity constraint dopuštamo VOIDing ikad
            return true;
        }

        // With no receipt time the age cannot be measured, so the void is allowed.
        if (receipt.getDateTime() == null) {
            return true;
        }

        // For example, with a period of 300, a receipt 240 seconds old is voidable, but one 360
        // seconds old is not, because 360 > 300.
        long timeDiffInSeconds = TimeUnit.MILLISECONDS.toSeconds(DateTimeUtil.getCurrentDateTime().getTime() - receipt.getDateTime().getTime());
        return timeDiffInSeconds <= voidTransactionValidityPeriod;
    }

    /**
     * Converts {@link String} {@link BasicData#getCompanyCurrency()} value to seven pay integer numeric equivalent
     *
     * @param currency string to convert
     * @return numeric currency code
     * @throws AdeoPOSException if there are no such currency in integration
     */
    private Integer getCurrencyNumericCode(final String currency) throws AdeoPOSException {
        if (StringUtils.isNotEmpty(currency)) {
            // Matching ignores case, so "eur" gives 978.
            String currentCurrency = currency.toUpperCase();
            switch (currentCurrency) {
                case "EUR": {
                    return 978;
                }
                case "RSD": {
                    return 941;
                }
            }
        }
        // A null or empty currency, or any currency without a case above, ends here.
        throw new AdeoPOSException(R.string.msg_card_integration_currency);
    }

    private void launchSevenPayActivity(PosActivity posActivity, SevenPayTransactionRequest transactionRequest) {
        // The app to start is looked up by the package name configured in basic data.
        Intent intent = posActivity.getPackageManager().getLaunchIntentForPackage(mBasicData.getCardPaymentDevicePackageName());
        if (intent == null) {
            // The configured app is not installed: the POS screen gets an empty answer, the way the
            // app's answer comes, and its response route takes it as a failed transaction.
            posActivity.startActivity(new Intent(posActivity, PosActivity.class).putExtra("softpos_ecr", "{}"));
            return;
        }
        // NEW_TASK starts the app in its own task, and CLEAR_TOP clears any activities above it if
        // it is already running.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("activity_for_result", 1);
        intent.putExtra("softpos_ecr", mGson.toJson(transactionRequest));
        posActivity.startActivity(intent);
    }

}
