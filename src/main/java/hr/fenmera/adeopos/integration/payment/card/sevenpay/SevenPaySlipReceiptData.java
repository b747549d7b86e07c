/*
 * Turns one SevenPayTransactionResponse into fixed display strings in the constructor. The Context
 * serves only for the localized type and result labels and is not kept. Every field ends up
 * non-null because each optional value goes through text or an explicit null check. SevenPayHelper
 * decides both the approval label and the currency text.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

import android.content.Context;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * The lines of a 7Pay card slip, taken from the payment app's response; missing values print
 * empty.
 */
public class SevenPaySlipReceiptData {

    private final String transactionType;
    private final String timestamp;
    private final String stan;
    private final String mid;
    private final String tid;
    private final String cardType;
    private final String maskedCardNumber;
    private final String aid;
    private final String approvalNumber;
    private final String amount;
    private final String currency;
    private final String actionResult;
    private final String cardApplicationName;
    private final String transactionCryptogram;
    private final String tsi;

    public SevenPaySlipReceiptData(SevenPayTransactionResponse response, Context context) {
        // String.valueOf turns a null type into "null" before fromString parses it; any result
        // other than REFUND or VOID gets the sale label.
        SevenPayTransactionType type = SevenPayTransactionType.fromString(String.valueOf(response.getTransactionType()));
        transactionType = context.getString(type == SevenPayTransactionType.REFUND ? R.string.seven_pay_slip_type_refund
                : type == SevenPayTransactionType.VOID ? R.string.seven_pay_slip_type_void : R.string.seven_pay_slip_type_sale);
        // The label follows SevenPayHelper's success test on the whole response, not the raw
        // actionResult field.
        actionResult = context.getString(SevenPayHelper.transactionFinishedSuccessfully(response)
                ? R.string.seven_pay_slip_approved : R.string.seven_pay_slip_declined);
        // The timestamp is printed as the String received, with no reformatting.
        timestamp = text(response.getTimestamp());
        stan = text(response.getStan());
        mid = text(response.getMid());
        tid = text(response.getTid());
        cardType = text(response.getCardType());
        maskedCardNumber = text(response.getMaskedPan());
        aid = text(response.getAid());
        approvalNumber = text(response.getApprovalNumber());
        // minor units: 1250 is 12.50
        amount = response.getTransactionAmount() == null ? ""
                : NumberUtil.formatAsDecimalWithLocaleSeparator(response.getTransactionAmount() / 100d);
        // A missing currency code prints empty; otherwise SevenPayHelper maps the numeric code to
        // its text.
        currency = response.getAmountCurrency() == null ? "" : SevenPayHelper.getCurrencyString(response.getAmountCurrency());
        cardApplicationName = text(response.getApplicationLabel());
        transactionCryptogram = text(response.getTransactionCryptogram());
        tsi = text(response.getTsi());
    }

    /**
     * Maps only null to an empty string; blank or whitespace values pass through unchanged.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getStan() {
        return stan;
    }

    public String getMid() {
        return mid;
    }

    public String getTid() {
        return tid;
    }

    public String getCardType() {
        return cardType;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public String getAid() {
        return aid;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getActionResult() {
        return actionResult;
    }

    public String getCardApplicationName() {
        return cardApplicationName;
    }

    public String getTransactionCryptogram() {
        return transactionCryptogram;
    }

    public String getTsi() {
        return tsi;
    }
}
