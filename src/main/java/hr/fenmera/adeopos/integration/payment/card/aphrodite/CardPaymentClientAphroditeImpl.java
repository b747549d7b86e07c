/*
 * Runs card sales, refunds and voids by handing the request to an external Android app through an
 * intent. prepareRequest chooses the transaction kind from the amount sign, the void flag and a
 * voidability check. It stores that kind in the serviceType field and builds a request whose
 * fields depend on it. startTransaction then logs and posts the serialized request and dispatches
 * on that field to one of the init methods, which all launch the same kind of intent.
 * prepareRequest must run before startTransaction on the same instance, because the field is their
 * only link; init, connect, disconnect and update have empty bodies.
 */
package hr.fenmera.adeopos.integration.payment.card.aphrodite;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CardTxAphroditeFinishedVoidFailed;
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
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.concurrent.TimeUnit;

public class CardPaymentClientAphroditeImpl implements ICardPaymentClient<AphroditeTransactionRequest> {

    private static final String TAG = "CardPaymentClientAphroditeImpl";
    private final Gson mGson = new Gson();
    /**
     * Kind chosen by the last prepareRequest call and read by startTransaction; it stays null
     * until prepareRequest runs and is overwritten by each later call.
     */
    AphroditeServiceType serviceType;

    @Override
    public void init(Context appCtx, BasicData basicData) {

    }

    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        return null;
    }

    @Override
    public void connect(BasicData basicData, int timeout) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void update() {

    }

    @Override
    public AphroditeTransactionRequest prepareRequest(Receipt receipt, Receipt originalReceipt, String receiptPaymentNote, boolean isPaymentVoid, BasicData basicData, double paymentAmount, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {
        // The payment note is not passed on and plays no part in the request.
        return getTransactionRequest(receipt, originalReceipt, isPaymentVoid, paymentAmount, basicData, paymentTypeManager, receiptManager);
    }

    @Override
    public void startTransaction(PosActivity baseActivity, AphroditeTransactionRequest request) {
        // Serialized once here for the event log and the sticky event; launchAphroditeActivity
        // serializes the request again for the intent extra.
        final String requestPayload = mGson.toJson(request);
        AphroditeHelper.logTxRequest(baseActivity.getPosManager(), request, requestPayload, serviceType);
        EventFireHelper.postStickyCardTxRequestObjectEvent(requestPayload);

        // Dispatches on the field set by prepareRequest, not on anything inside the request; if no
        // kind was chosen, no branch runs and nothing is launched.
        if (AphroditeServiceType.SALE.equals(serviceType)) {
            initPayment(baseActivity, request);
        } else if (AphroditeServiceType.REFUND.equals(serviceType)) {
            initRefund(baseActivity, request);
        } else if (AphroditeServiceType.VOID.equals(serviceType)) {
            initVoid(baseActivity, request);
        }
    }

    @Override
    public void initPayment(PosActivity baseActivity, AphroditeTransactionRequest request) {
        launchAphroditeActivity(baseActivity, request,AphroditeServiceType.SALE);
    }

    @Override
    public void initRefund(PosActivity baseActivity, AphroditeTransactionRequest request) {
        launchAphroditeActivity(baseActivity, request, AphroditeServiceType.REFUND);
    }

    @Override
    public void initVoid(PosActivity baseActivity, AphroditeTransactionRequest request) {
        launchAphroditeActivity(baseActivity, request, AphroditeServiceType.VOID);
    }

    private AphroditeTransactionRequest getTransactionRequest(final Receipt receipt, final Receipt originalReceipt, boolean isPaymentVoid, double paymentAmount, BasicData basicData, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {
        // Zero counts as not positive, so a non-void zero amount becomes a refund of 0.
        final boolean isPositiveAmount = (paymentAmount > 0);

        // Outside a void the sign decides: a positive amount is a sale, anything else a refund of
        // its absolute value, so -15.00 becomes a refund of 15.00.
        if (!isPaymentVoid) {
            if (isPositiveAmount) {
                this.serviceType = AphroditeServiceType.SALE;
            } else {
                this.serviceType = AphroditeServiceType.REFUND;
                paymentAmount = Math.abs(paymentAmount);
            }
        } else {
            // A void that cannot go out as a terminal void is undone with the opposite
            // transaction: a positive amount becomes a refund of that amount, a negative or zero
            // one a sale of its absolute value.
            boolean canResolveAsVoid = canCallTransactionVoidCheck(receipt, originalReceipt,
                    basicData.getVoidTransactionValidityPeriod(), paymentTypeManager);

            if (canResolveAsVoid) {
                serviceType = AphroditeServiceType.VOID;
            } else if (isPositiveAmount) {
                serviceType = AphroditeServiceType.REFUND;
            } else {
                serviceType = AphroditeServiceType.SALE;
                paymentAmount = Math.abs(paymentAmount);
            }
        }

        AphroditeTransactionRequest transactionRequest = new AphroditeTransactionRequest();
        // Sale amounts go in totalAmount and refund amounts in amount, both as two-decimal text
        // with the dot removed; if the formatted text is "12.50", the terminal receives "1250".
        if(serviceType == AphroditeServiceType.SALE){
            transactionRequest.setCurrency(basicData.getCompanyCurrency().toUpperCase());
            transactionRequest.setTotalAmount(NumberUtil.formatAsDecimalWithDotSeparator(paymentAmount, 2).replace(".", ""));
        }else if(serviceType == AphroditeServiceType.REFUND){
            transactionRequest.setCurrency(basicData.getCompanyCurrency().toUpperCase());
            transactionRequest.setAmount(NumberUtil.formatAsDecimalWithDotSeparator(paymentAmount, 2).replace(".", ""));
        }else if (serviceType == AphroditeServiceType.VOID){
            // A void carries no amount or currency, only the approval code and transaction number
            // from the JSON response stored on the original receipt's card payment.
            AphroditeTransactionResponse originalResponse = mGson.fromJson(CardsUtil.getCardPayment(originalReceipt, paymentTypeManager, true).getResponse(), AphroditeTransactionResponse.class);
            transactionRequest.setApprovalCode(originalResponse.getApprovalCode());
            transactionRequest.setTransNum(originalResponse.getTransNum());
        }
        // Set for every kind, so the terminal is never asked to print.
        transactionRequest.setTerminalShouldPrint(false);
        return transactionRequest;
    }

    /**
     * Each failed check returns false, which makes the caller fall back to a refund or sale. The
     * checks run in order: a sticky void-failed event with skipVoid set, a missing original
     * receipt, differing integration ids, and an original card payment outside the two sale and
     * refund schemas. Next come a stored response on the current receipt's payment with another
     * schema or a FAILURE result, and finally the age limit.
     */
    private boolean canCallTransactionVoidCheck(Receipt receipt, Receipt originalReceipt, long voidTransactionValidityPeriod, IPaymentTypeManager paymentTypeManager) {
        CardTxAphroditeFinishedVoidFailed event = EventFireHelper.popStickyCardTxAphroditeFinishedVoidFailed();
        if (event != null && event.skipVoid != null && event.skipVoid) {
            return false;
        }

        // Must stay ahead of the lookups below, which read the original receipt's payment and
        // time.
        if (originalReceipt == null) {
            return false;
        }

        if (!ReceiptHelper.receiptsHaveSameIntegrationId(receipt, originalReceipt)) {
            return false;
        }

        Payment payment = CardsUtil.getCardPayment(originalReceipt, paymentTypeManager, true);
        if(!"POS_SCHEMA_APHRODITE_SALE_V1".equalsIgnoreCase(payment.getObjectType()) && !"POS_SCHEMA_APHRODITE_REFUND_V1".equalsIgnoreCase(payment.getObjectType())) {
            return false;
        }

        // Only a current payment that already has a response is inspected; an empty response
        // passes on to the time checks. Any exception here, such as an unparsable response, makes
        // the void fall back.
        try {
            Payment payment1 = CardsUtil.getCardPayment(receipt, paymentTypeManager, false);
            if (StringUtils.isNotEmpty(payment1.getResponse())) {
                if (!payment1.getObjectType().equalsIgnoreCase("POS_SCHEMA_APHRODITE_SALE_V1")
                        && !payment1.getObjectType().equalsIgnoreCase("POS_SCHEMA_APHRODITE_REFUND_V1")) {
                    return false;
                } else {
                    if (mGson.fromJson(payment1.getResponse(), AphroditeTransactionResponse.class)
                            .getResult().equals(AphroditeTransactionResult.FAILURE.toString())) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            LoggingUtil.e(TAG, "VOID transaction resolution failed", e);
            return false;
        }

        // -1 disables voiding, 0 allows it without time limit
        if (voidTransactionValidityPeriod == -1L) {
            return false;
        }

        if (voidTransactionValidityPeriod == 0L) {
            return true;
        }

        // Without a receipt time the age cannot be measured, so the void is allowed.
        if (originalReceipt.getDateTime() == null) {
            return true;
        }

        // Seconds are truncated: with a period of 300, a receipt 300.9 seconds old gives 300 and
        // can still be voided, while one 301 seconds old cannot.
        long diffInMillis = DateTimeUtil.getCurrentDateTime().getTime() - originalReceipt.getDateTime().getTime();
        long secondDifference = TimeUnit.MILLISECONDS.toSeconds(diffInMillis);
        return secondDifference <= voidTransactionValidityPeriod;
    }

    /**
     * The serviceType parameter shadows the field, so req_type follows the init method that called
     * this, not the field. The intent is limited to one package and carries the kind name and the
     * request as JSON.
     */
    private void launchAphroditeActivity(PosActivity posActivity, AphroditeTransactionRequest request, AphroditeServiceType serviceType){
        Intent cardPaymentIntent = new Intent("galmelia.integration");
        cardPaymentIntent.putExtra("req_type", serviceType.toString());
        cardPaymentIntent.putExtra("request", mGson.toJson(request));
        cardPaymentIntent.setPackage("cz.galmelia.control.app");
        posActivity.getAphroditeLauncher().launch(cardPaymentIntent);
    }


}
