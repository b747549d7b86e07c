/*
 * Builds card-terminal transaction requests from receipts and hands them to an external terminal
 * app as a broadcast intent. prepareRequest picks sale, refund or void from the sign of the amount
 * and from canCallTransactionVoidCheck. It then fills the ID, amounts and options and puts a
 * SHA-512 hash of the inner request JSON in the header. startTransaction logs that request, posts
 * it as a sticky event and dispatches on the transaction type string, but all three init paths
 * send the same broadcast. One Gson instance is shared for serializing requests and for parsing
 * card-payment responses stored on receipts.
 */
package hr.fenmera.adeopos.integration.payment.card.payten;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import hr.fenmera.adeopos.activity.PosActivity;
import hr.fenmera.adeopos.eventbus.events.CardTxPaytenFinishedVoidFailed;
import hr.fenmera.adeopos.eventbus.events.EventFireHelper;
import hr.fenmera.adeopos.helper.ReceiptHelper;
import hr.fenmera.adeopos.integration.payment.card.CardsUtil;
import hr.fenmera.adeopos.integration.payment.card.ConnectionStatus;
import hr.fenmera.adeopos.integration.payment.card.ICardPaymentClient;
import hr.fenmera.adeopos.integration.payment.card.payten.request.Financial;
import hr.fenmera.adeopos.integration.payment.card.payten.request.FinancialAmounts;
import hr.fenmera.adeopos.integration.payment.card.payten.request.Header;
import hr.fenmera.adeopos.integration.payment.card.payten.request.ID;
import hr.fenmera.adeopos.integration.payment.card.payten.request.Options;
import hr.fenmera.adeopos.integration.payment.card.payten.request.PaytenRequest;
import hr.fenmera.adeopos.integration.payment.card.payten.request.Request;
import hr.fenmera.adeopos.integration.payment.card.payten.response.PaytenResponse;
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

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class CardPaymentClientPaytenImpl implements ICardPaymentClient<PaytenRequest> {

    private static final String TAG = "CardPaymentClientPaytenImpl";

    /**
     * Used both to write outgoing requests and to read PaytenResponse JSON stored on earlier card
     * payments.
     */
    private final Gson mGson = new Gson();

    @Override
    public void init(Context context, BasicData basicData) {

    }

    @Override
    public ConnectionStatus getConnectionStatus(Context context, BasicData basicData) {
        // No connection state is tracked here, so callers must cope with a null status.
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
    public PaytenRequest prepareRequest(Receipt receipt, Receipt bouncedReceipt, String bankTransactionVoidInvoice, boolean checkIfVoid, BasicData basicData, double amount, IPaymentTypeManager paymentTypeManager, IReceiptManager receiptManager) throws AdeoPOSException {
        return getTransactionRequest(receipt, bouncedReceipt, bankTransactionVoidInvoice, checkIfVoid,
                amount, basicData, paymentTypeManager, receiptManager);
    }

    @Override
    public void startTransaction(PosActivity activity, PaytenRequest requestObject) {

        // Serialized once so that the logged JSON and the sticky event carry identical text; the
        // broadcast serializes the whole request again.
        String requestObjectJson = mGson.toJson(requestObject);

        PaytenHelper.logTxRequest(activity.getPosManager(), requestObject, requestObjectJson);

        EventFireHelper.postStickyCardTxRequestObjectEvent(requestObjectJson);


        // The type is matched against the enum's toString() exactly. A transaction string matching
        // none of the three branches sends nothing.
        if (PaytenTransactionType.SALE.toString().equals(requestObject.getRequest().getFinancial().getTransaction())) {

            initPayment(activity, requestObject);

        } else if (PaytenTransactionType.REFUND.toString().equals(requestObject.getRequest().getFinancial().getTransaction())) {

            initRefund(activity, requestObject);

        } else if (PaytenTransactionType.VOID.toString().equals(requestObject.getRequest().getFinancial().getTransaction())) {

            initVoid(activity, requestObject);

        }

    }

    @Override
    public void initPayment(PosActivity activity, PaytenRequest requestObject) {

        sendPaytenBroadcast(activity, requestObject);

    }

    @Override
    public void initRefund(PosActivity activity, PaytenRequest requestObject) {

        sendPaytenBroadcast(activity, requestObject);

    }

    @Override
    public void initVoid(PosActivity activity, PaytenRequest requestObject) {

        sendPaytenBroadcast(activity, requestObject);

    }

    private PaytenRequest getTransactionRequest(Receipt receipt, Receipt possibleReceiptVoid, String invoiceVoid, boolean canVoid,
                                                double paymentAmount, BasicData basicData, IPaymentTypeManager paymentTypeManager,
                                                IReceiptManager rm) throws AdeoPOSException {

        // Zero counts as non-positive, so a zero amount becomes REFUND when canVoid is false and
        // SALE when a void was allowed but not possible.
        boolean isPositiveAmount = paymentAmount > 0 ? true : false;

        PaytenTransactionType paytenTransactionType;

        // When canVoid is false, a positive amount gives SALE and anything else gives REFUND. When
        // canVoid is true but no void can be made, the mapping is inverted. For example, 10.00
        // with canVoid true and a failed void check gives REFUND.
        if (!canVoid) {
            if (isPositiveAmount)
                paytenTransactionType = PaytenTransactionType.SALE;
            else
                paytenTransactionType = PaytenTransactionType.REFUND;
        } else {
            // we are setting the transaction to be void if it is possible to do so
            if (invoiceVoid == null && canCallTransactionVoidCheck(receipt, possibleReceiptVoid, basicData.getVoidTransactionValidityPeriod(), paymentTypeManager)) {
                // if invoiceVoid is set do not try to make one. Just fallback to other transaction type based on the payment amount
                paytenTransactionType = PaytenTransactionType.VOID;
            } else {
                // Inverted on purpose relative to the non-void branch: with canVoid set, a
                // positive amount is treated as returning money.
                if (isPositiveAmount) {
                    paytenTransactionType = PaytenTransactionType.REFUND;
                } else {
                    paytenTransactionType = PaytenTransactionType.SALE;
                }
            }
        }

        PaytenRequest paytenRequest = new PaytenRequest();

        Request paytenDataRequest = new Request();

        Financial financial = new Financial();
        financial.setTransaction(paytenTransactionType.toString());

        ID id = new ID();

        // A receipt that has no order number yet borrows the next number from the receipt manager,
        // so the ECR id can be built before the receipt is saved.
        int receiptOrder = receipt.getReceiptOrder() != null ? receipt.getReceiptOrder() : rm.getReceiptOrderNext();

        // this id is required for void transaction
        if (paytenTransactionType == PaytenTransactionType.VOID) {
            // get the card payment of the receipt
            Payment voidPayment = CardsUtil.getCardPayment(receipt, paymentTypeManager, false);
            // This relies on canCallTransactionVoidCheck having already required a non-empty,
            // parseable response on the same payment lookup (false flag). The invoice itself is
            // not checked there.
            PaytenResponse paytenResponse = mGson.fromJson(voidPayment.getResponse(), PaytenResponse.class);

            String fiscalMemoryInvoice = paytenResponse.getResponse().getFinancial().getID().getInvoice();

            id.setInvoice(fiscalMemoryInvoice);

        }

        // The ECR id is set for every transaction type, not only for void.
        id.setEcr(ReceiptHelper.getUniqueReceiptId(receiptOrder, receipt.getDateTime()));
        financial.setID(id);

        FinancialAmounts amounts = new FinancialAmounts();
        // The signed payment amount is passed through unchanged, formatted to two decimals with a
        // dot separator.
        amounts.setBase(NumberUtil.formatAsDecimalWithDotSeparator(paymentAmount, 2));


        // Only Serbia gets RSD and only Croatia gets "hr". A company in neither country is
        // therefore sent EUR with language "sr".
        if (basicData.isCompanyInSerbia()) {
            amounts.setCurrencyCode("RSD");
        } else {
            amounts.setCurrencyCode("EUR");
        }

        financial.setAmounts(amounts);

        Options options = new Options();
        if (basicData.isCompanyInCroatia()) {
            options.setLanguage("hr");
        } else {
            options.setLanguage("sr");
        }

        options.setPrint(true);
        financial.setOptions(options);

        paytenDataRequest.setFinancial(financial);
        paytenRequest.setRequest(paytenDataRequest);

        // The hash and length cover only the inner Request, not the wrapper with its header. Any
        // change to the financial data after this line would leave the header stale.
        String requestJson = mGson.toJson(paytenDataRequest);

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            md = null;
            LoggingUtil.e(TAG, e);
        }

        // Encoded as US-ASCII, so the character count used for the length below equals the byte
        // count that was hashed. Any non-ASCII character is replaced by '?' before hashing.
        byte[] bytesOfMessage = requestJson.getBytes(Charset.forName("US-ASCII"));
        byte[] digest = md.digest(bytesOfMessage);


        // Signum 1 makes the digest an unsigned number. %0128x left-pads it to 128 hex digits (64
        // bytes × 2), so leading zero bytes are not lost.
        BigInteger bigInt = new BigInteger(1, digest);
        String hashText = String.format("%0128x", bigInt);

        Header header = new Header();

        header.setLength(requestJson.length());
        header.setHash(hashText);
        header.setVersion("01");

        paytenRequest.setHeader(header);

        return paytenRequest;

    }

    /**
     * The checks run in order and the first one that fails returns false, which makes the caller
     * fall back to refund or sale. The sticky void-failed event is popped on every call, before
     * any other check.
     */
    private boolean canCallTransactionVoidCheck(Receipt receipt, Receipt possibleReceiptVoid, long voidTransactionValidityPeriod, IPaymentTypeManager paymentTypeManager) {

        CardTxPaytenFinishedVoidFailed eventCheckVoidFailed = EventFireHelper.popStickyCardTxPaytenFinishedVoidFailed();

        if (eventCheckVoidFailed != null && eventCheckVoidFailed.skipVoid != null && eventCheckVoidFailed.skipVoid)
            return false;

        // With no earlier receipt there is nothing to void against.
        if (possibleReceiptVoid == null)
            return false;
      
        // check if we are voiding the same receipt which we have made transaction on in the first place
        if (!ReceiptHelper.receiptsHaveSameIntegrationId(receipt, possibleReceiptVoid)) {
            return false;
        }

        // we can only void a payment that is of type PaytenRefund of PaytenSale

        Payment voidPayment = CardsUtil.getCardPayment(possibleReceiptVoid, paymentTypeManager, true);

        // Only an earlier sale or refund payment qualifies. A payment already stored under the
        // void schema, or any other object type, blocks a new void.
        if (!"POS_SCHEMA_PAYTEN_SALE_V1".equalsIgnoreCase(voidPayment.getObjectType())
                && !"POS_SCHEMA_PAYTEN_REFUND_V1".equalsIgnoreCase(voidPayment.getObjectType())) {
            return false;
        }

        // conditions to pass and check for valid transaction
        try {

            // This reads the current receipt's own card payment, with the false flag, which is the
            // same lookup getTransactionRequest later uses to take the invoice.
            Payment payment = CardsUtil.getCardPayment(receipt, paymentTypeManager, false);

            // When the receipt's own payment has no stored response there is no original invoice
            // to void, so void is not allowed.
            if (StringUtils.isNullOrEmpty(payment.getResponse())) {
                return false;
            }

            if (StringUtils.isNotEmpty(payment.getResponse())) {

                if (!payment.getObjectType().equalsIgnoreCase("POS_SCHEMA_PAYTEN_SALE_V1") && !payment.getObjectType().equalsIgnoreCase("POS_SCHEMA_PAYTEN_REFUND_V1")) {
                    return false;
                }

                PaytenResponse paytenResponse = mGson.fromJson(payment.getResponse(), PaytenResponse.class);

                // An approved original needs both an authorization code and a date-time in its
                // stored response; a missing value in either blocks the void.
                if (StringUtils.isNullOrEmpty(paytenResponse.getResponse().getFinancial().getID().getAuthorization()) ||
                        StringUtils.isNullOrEmpty(paytenResponse.getResponse().getFinancial().getDateTime())) {

                    return false;

                }

            }

        } catch (Exception ex) {
            // Any exception while reading or parsing the stored response, including a missing
            // nested object, makes a void unavailable rather than failing the request.
            LoggingUtil.e(TAG, "VOID transaction resolution failed", ex);
            return false;
        }

        // -1 disables void, 0 allows it without a time limit, otherwise the value is the limit in seconds
        if (voidTransactionValidityPeriod == -1L) {

            return false;

        } else if (voidTransactionValidityPeriod == 0L) {

            return true;

        } else {

            // For example, with a 300 s limit and a receipt at 10:00:00, a call at 10:04:59 gives
            // 299 ≤ 300 → true, and one at 10:05:01 gives 301 → false. A receipt without a
            // date-time skips the check and reaches the final true.
            if (receipt.getDateTime() != null) {

                long millisecondsDiffInPayment = DateTimeUtil.getCurrentDateTime().getTime() - receipt.getDateTime().getTime();

                long secondsDiffFromCurrent = TimeUnit.MILLISECONDS.toSeconds(millisecondsDiffInPayment);

                return secondsDiffFromCurrent <= voidTransactionValidityPeriod;

            }
        }

        return true;

    }

    /**
     * setPackage limits delivery to the terminal app's package. The full request JSON travels in
     * the ecrJson extra, and this app's package name is passed as senderPackage.
     */
    private void sendPaytenBroadcast(PosActivity activity, PaytenRequest paytenRequest) {

        Intent intent = new Intent("com.payten.ecr.action");
        intent.setPackage("com.payten.paytenapos");
        intent.putExtra("ecrJson", mGson.toJson(paytenRequest));
        intent.putExtra("senderIntentFilter", "paytenSenderIntentFilter");

        intent.putExtra("senderPackage", activity.getPackageName());

        activity.sendBroadcast(intent);

    }
}
