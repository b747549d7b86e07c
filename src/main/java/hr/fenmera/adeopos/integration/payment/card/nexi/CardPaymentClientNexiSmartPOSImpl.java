/*
 * Builds and starts card terminal transactions from a receipt's amount, using the terminal SDK's
 * purchase, refund and reversal operations. prepareRequest wraps exactly one operation in a
 * NexiTransactionRequest: a sale amount becomes a purchase, a negative amount becomes a refund,
 * and a void becomes a reversal when canCallTransactionVoidCheck allows it, or otherwise the
 * opposite operation for the same magnitude. startTransaction logs the request JSON, posts it as a
 * sticky event and then hands the operation to the matching listener of the activity. init must
 * run before any operation, since it sets up the shared TerminalServiceManager; connect,
 * disconnect and update do nothing.
 */
package hr.fenmera.adeopos.integration.payment.card.nexi;

import android.content.Context;

import com.google.gson.Gson;
import com.evroza.core.operations.financial.purchase.Purchase;
import com.evroza.core.operations.financial.refund.Refund;
import com.evroza.core.operations.financial.reversal.Reversal;
import com.evroza.core.services.TerminalServiceManager;
import com.evroza.core.tools.Amount;
import com.evroza.core.tools.Currency;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CardTxNexiFinishedVoidFailed;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.integration.payment.card.viva.VivaTransactionType;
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

import java.util.Objects;

import java.util.concurrent.TimeUnit;

public class CardPaymentClientNexiSmartPOSImpl implements ICardPaymentClient<NexiTransactionRequest> {

    private static final String TAG = "CardPaymentClientNexiSmartPOSImpl";
    /**
     * Serializes outgoing requests and parses the card payment responses that are read back when a
     * void is prepared.
     */
    private final Gson                    mGson       = new Gson();
    VivaTransactionType serviceType;

    @Override
    public void init(Context context, BasicData basicData) {
        // The context is cast to the application class, so passing an activity or another context
        // throws ClassCastException.
        TerminalServiceManager.INSTANCE.init((AdeoPOSApplication) context);
    }


    @Override
    public void connect(BasicData basicData, int timeoutInSeconds) {
        // No operation
    }

    @Override
    public void disconnect() {
        // No operation
    }

    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        return null;
    }


    @Override
    public NexiTransactionRequest prepareRequest(Receipt currentReceipt, Receipt lastReceipt, String additionalInfo, boolean isVoid, BasicData basicData, double amount, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {
        // lastReceipt is compared with currentReceipt only on the void path, to decide whether a
        // reversal is possible.
        return getTransactionRequest(currentReceipt, lastReceipt, isVoid, amount, basicData, paymentTypeManager, receiptManager);
    }

    @Override
    public void startTransaction(PosActivity activity, NexiTransactionRequest request) {
        // The JSON is built once, so the event log and the sticky event carry the same text.
        final String requestJson  = mGson.toJson(request);
                     NexiHelper.logTxRequest(activity.getPosManager(), request, requestJson);
                     EventFireHelper.postStickyCardTxRequestObjectEvent(requestJson);

        // getTransactionRequest sets at most one operation; checks run in the order purchase,
        // refund, reversal, and a request with none set starts nothing.
        if (request.getPurchase() != null) {
            initPayment(activity, request);
        }else if (request.getRefund() != null) {
            initRefund(activity, request);
        }
        else if (request.getReversal() != null) {
            initVoid(activity, request);
        }


    }

    @Override
    public void initPayment(PosActivity activity, NexiTransactionRequest request) {
        // The outcome reaches the activity's purchase listener, not this class; the request must
        // carry a purchase or this throws NullPointerException.
        request.getPurchase().perform(activity.getNexiPurchaseListener());
    }

    @Override
    public void initRefund(PosActivity activity, NexiTransactionRequest request) {
        request.getRefund().perform(activity.getNexiRefundListener());
    }

    @Override
    public void initVoid(final PosActivity activity, NexiTransactionRequest request) {
        request.getReversal().perform(activity.getNexiReversalListener());
    }

    @Override
    public void update() {
        // No operation
    }


    //region Private methods

    private NexiTransactionRequest getTransactionRequest(Receipt currentReceipt, Receipt lastReceipt, boolean isVoid, double amount, BasicData basicData, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {
        // Each branch sets exactly one of purchase, refund or reversal on the new request.
        NexiTransactionRequest nexiTransactionRequest = new NexiTransactionRequest();
        // An amount of exactly 0 is not a sale, so outside a void it becomes a refund of 0.
        boolean isSale = amount > 0;

        if (!isVoid) {
            if (isSale) {
                // The amount goes out in minor units: 12.5 formats as "12.50", the dot is dropped
                // and 1250 is parsed. The sign is dropped, since the operation carries the
                // direction, for example -3.2 becomes 320.
                Purchase purchase = Purchase.builder()
                        .setAmount(new Amount(Long.parseLong(NumberUtil.formatAsDecimalWithDotSeparator(amount, 2).replace(".", "")), getCurrency(basicData.getCompanyCurrency())))
                        .build();
                nexiTransactionRequest.setPurchase(purchase);
            } else {
                // Here the amount is zero or negative, so Math.abs gives the magnitude the refund
                // needs.
                Refund refund = Refund.builder()
                        .setAmount(new Amount(Long.parseLong(NumberUtil.formatAsDecimalWithDotSeparator(Math.abs(amount), 2).replace(".", "")), getCurrency(basicData.getCompanyCurrency())))
                        .build();
                nexiTransactionRequest.setRefund(refund);
            }
        } else {


            // Voiding tries a reversal of the earlier terminal transaction first; the branches
            // below only run when that is not allowed.
            if (canCallTransactionVoidCheck(currentReceipt, lastReceipt, basicData.getVoidTransactionValidityPeriod(), paymentTypeManager)) {
                Payment cardPayment = CardsUtil.getCardPayment(currentReceipt, paymentTypeManager, false);
                // The check above has already confirmed that this response is non-empty, has a
                // smart POS sale or refund schema type and carries no error.
                NexiTransactionResponse nexiTransactionResponse = mGson.fromJson(cardPayment.getResponse(), NexiTransactionResponse.class);
                String invoice;
                // A stored refund result takes precedence; otherwise the invoice comes from the
                // purchase result.
                if (nexiTransactionResponse.getRefundResult() != null) {
                   invoice = nexiTransactionResponse.getRefundResult().getInvoice();
                }
                else {
                    invoice = nexiTransactionResponse.getPurchaseResult().getInvoice();
                }
                // A null invoice throws NullPointerException and a non-numeric one throws
                // NumberFormatException; neither is caught here.
                Reversal reversal = Reversal.builder()
                        .setInvoice(Long.parseLong(Objects.requireNonNull(invoice)))
                        .build();

                nexiTransactionRequest.setReversal(reversal);
            } else if (isSale) {
                Refund refund = Refund.builder()
                        .setAmount(new Amount(Long.parseLong(NumberUtil.formatAsDecimalWithDotSeparator(amount, 2).replace(".", "")), getCurrency(basicData.getCompanyCurrency())))
                        .build();
                nexiTransactionRequest.setRefund(refund);
            }else {
                // Voiding a refund (negative amount) without a reversal charges the magnitude
                // again as a purchase.
                Purchase purchase = Purchase.builder()
                        .setAmount(new Amount(Long.parseLong(NumberUtil.formatAsDecimalWithDotSeparator(Math.abs(amount), 2).replace(".", "")), getCurrency(basicData.getCompanyCurrency())))
                        .build();
                nexiTransactionRequest.setPurchase(purchase);
            }
        }
        return nexiTransactionRequest;
    }

    private Currency getCurrency(String companyCurrency) throws AdeoPOSException {
        if (StringUtils.isNotEmpty(companyCurrency)) {
            // Matching ignores case, so "eur" maps to EUR; null, empty or any code other than EUR
            // or RSD reaches the throw below.
            switch (companyCurrency.toUpperCase()) {
                case "EUR":
                    return Currency.EUR;
                case "RSD":
                    return Currency.RSD;
            }
        }
        throw new AdeoPOSException(R.string.msg_card_integration_currency);
    }

    /**
     * Returns true only when every check passes, in this order: no skip-void event, a last receipt
     * exists, both receipts share an integration id, the last card payment has a smart POS sale or
     * refund schema type, the current payment's response is non-empty, has such a type and no
     * error, and the validity period allows it. For a positive period the receipt's age is cut to
     * whole seconds and compared with it: with 300, an age of 300.9 s counts as 300 and passes,
     * while 301 s fails; a receipt without a date always passes.
     */
    private boolean canCallTransactionVoidCheck(Receipt currentReceipt, Receipt lastReceipt, long voidTransactionValidityPeriod, IPaymentTypeManager paymentTypeManager) {
        //If a previous void attempt failed and asked to skip void, return false
        final CardTxNexiFinishedVoidFailed voidTxCheckFinishedEvent = EventFireHelper.popStickyCardTxNexiFinishedVoidFailed();

        // skipVoid is a boxed Boolean, so it is null-checked before unboxing.
        if (voidTxCheckFinishedEvent != null && voidTxCheckFinishedEvent.skipVoid != null &&voidTxCheckFinishedEvent.skipVoid) {
            return false;
        }
        //If last transaction is null, return false
        if (lastReceipt == null) {
            return false;
        }

        //If integration ids are not the same, return false
        if (!ReceiptHelper.receiptsHaveSameIntegrationId(currentReceipt, lastReceipt)) {
            return false;
        }

        // The schema type is compared with the literal on the left, so a null type fails this
        // check instead of throwing.
        Payment lastReceiptCardPayment = CardsUtil.getCardPayment(lastReceipt, paymentTypeManager, true);
        //If last payment's object is not a Nexi sale or refund, return false
        if (!"POS_SCHEMA_NEXI_SMART_POS_SALE_V1".equalsIgnoreCase(lastReceiptCardPayment.getObjectType()) &&
                        !"POS_SCHEMA_NEXI_SMART_POS_REFUND_V1".equalsIgnoreCase((lastReceiptCardPayment.getObjectType()))
        ) {
            return false;
        }

        //See whether the current card transaction failed. If it failed, return false
        try {
            // Any exception from the lookup, a null object type or malformed JSON lands in the
            // catch below and denies the void.
            Payment cardPayment = CardsUtil.getCardPayment(currentReceipt, paymentTypeManager, false);
            // A card payment with an empty response holds no invoice, so it cannot be voided.
            if (StringUtils.isNotEmpty(cardPayment.getResponse())) {
                //Check is the response instance of NexiResponse. If it's not return false
                if (!(cardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_NEXI_SMART_POS_SALE_V1") || cardPayment.getObjectType().equalsIgnoreCase("POS_SCHEMA_NEXI_SMART_POS_REFUND_V1"))) {
                    return false;
                }

                // A response that parses with an error set records a failed transaction, which has
                // nothing to reverse.
                NexiTransactionResponse nexiTransactionResponse = mGson.fromJson(cardPayment.getResponse(), NexiTransactionResponse.class);
                //Check whether error is null. If not return false
                if (!(nexiTransactionResponse.getError() == null)) {
                    return false;
                }

            } else {
                return false;
            }
        } catch (Exception e) {
            // Logging before returning false keeps the cause visible even though the caller only
            // sees a refund or purchase instead of a reversal.
            LoggingUtil.e(TAG, "VOID transaction resolution failed", e);
            return false;
        }

        //A validity period of -1 disables void
        if (voidTransactionValidityPeriod == -1) {
            return false;
        }
        //A validity period of 0 always allows void
        else if (voidTransactionValidityPeriod == 0) {
            return true;
        } else {
            //Check is the current transaction older than the validity period in seconds. If it is return false.
            return currentReceipt.getDateTime() == null || TimeUnit.SECONDS.convert(DateTimeUtil.getCurrentDateTime().getTime() - currentReceipt.getDateTime().getTime(), TimeUnit.MILLISECONDS) <= voidTransactionValidityPeriod;
        }
    }
    //endregion
}
