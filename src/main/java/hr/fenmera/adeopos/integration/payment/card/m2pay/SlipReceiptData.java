/*
 * Builds every slip line once in the constructor. All fields are final and the getters only return
 * them. The Context is used only to look up the localized transaction type label and is not kept.
 * Each parsed or copied value is turned into a printable String before it is stored, so a caller
 * never needs to format anything.
 */
package hr.fenmera.adeopos.integration.payment.card.m2pay;

import android.content.Context;

import com.braberix.api.TransactionType;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.util.DateTimeFormat;
import hr.fenmera.adeoposlib.util.DateTimeUtil;
import hr.fenmera.adeoposlib.util.NumberUtil;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The lines of a Braberix card slip: card, terminal and merchant data are read from the
 * terminal's receipt text, the rest from the transaction result. Missing values print empty.
 */
public class SlipReceiptData {

    private final String date;
    private final String time;
    private final String mid;
    private final String tid;
    private final String cardSchemeName;
    private final String maskedCardNumber;
    private final String entryMode;
    private final String referenceNumber;
    private final String transactionType;
    private final String amount;
    private final String aid;
    private final String financialStatus;
    private final String status;

    public SlipReceiptData(BraberixTransactionResponse response, Context context) {
        // An absent receipt becomes an empty string, so the BraberixHelper parsers always get a
        // non-null String.
        String receipt = response.getCustomerReceipt() != null ? response.getCustomerReceipt() : "";
        // Rebuilds the Date from the stored epoch milliseconds; when it is null, both date and
        // time print empty.
        Date timestamp = response.geteFTTimestamp() != null ? new Date(response.geteFTTimestamp()) : null;
        // Date and time come from the same timestamp in two different DateTimeFormat patterns.
        date = timestamp != null ? DateTimeUtil.getDate(timestamp, DateTimeFormat.SIGNATURE_CODE_CHECK) : "";
        time = timestamp != null ? DateTimeUtil.getDate(timestamp, DateTimeFormat.CLOUD_TIME) : "";
        mid = BraberixHelper.parseMid(receipt);
        tid = BraberixHelper.parseTid(receipt);
        maskedCardNumber = BraberixHelper.parseMaskedCardNumber(receipt);
        entryMode = BraberixHelper.parseEntryMode(receipt);
        aid = BraberixHelper.parseAid(receipt);
        cardSchemeName = response.getCardSchemeName() != null ? response.getCardSchemeName() : "";
        referenceNumber = response.geteFTTransactionID() != null ? response.geteFTTransactionID() : "";
        // The resource id is chosen by transactionTypeText and resolved here into localized text.
        transactionType = context.getString(transactionTypeText(response.getType()));
        // new BigDecimal(unscaled, 2) shifts two decimal places: a total of 1250 becomes 12.50,
        // then 12.5 as a double, which NumberUtil formats with the locale separator. The currency
        // text follows after a space, and with no currency the line ends in that trailing space.
        amount = response.getTotalAmount() != null
                ? NumberUtil.formatAsDecimalWithLocaleSeparator(new BigDecimal(response.getTotalAmount(), 2).doubleValue())
                + " " + (response.getCurrency() != null ? response.getCurrency() : "")
                : "";
        // name() prints the enum constant's name exactly as declared.
        financialStatus = response.getFinStatus() != null ? response.getFinStatus().name() : "";
        // An error message wins over the status message; with neither, the status line is empty.
        status = response.getErrorMessage() != null ? response.getErrorMessage()
                : response.getStatusMessage() != null ? response.getStatusMessage() : "";
    }

    /**
     * Anything that is not a refund or one of the two voids, including a null type, gets the sale
     * label.
     */
    private static int transactionTypeText(TransactionType type) {
        if (type == TransactionType.REFUND) {
            return R.string.card_payment_slip_type_refund;
        } else if (type == TransactionType.VOID_SALE) {
            return R.string.card_payment_slip_type_void_sale;
        } else if (type == TransactionType.VOID_REFUND) {
            return R.string.card_payment_slip_type_void_refund;
        }
        return R.string.card_payment_slip_type_sale;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getMid() {
        return mid;
    }

    public String getTid() {
        return tid;
    }

    public String getCardSchemeName() {
        return cardSchemeName;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getAmount() {
        return amount;
    }

    public String getAid() {
        return aid;
    }

    public String getFinancialStatus() {
        return financialStatus;
    }

    public String getStatus() {
        return status;
    }
}
