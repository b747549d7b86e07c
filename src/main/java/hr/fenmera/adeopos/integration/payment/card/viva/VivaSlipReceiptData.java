/*
 * Builds every printable slip string once, in the constructor, from a callback response and a
 * Context that supplies the localized action label. All fields are final and never null, so
 * printing code can use them without checks.
 */
package hr.fenmera.adeopos.integration.payment.card.viva;

import android.content.Context;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * The lines of a Viva card slip, taken from the callback; missing values print empty. A
 * signature line is left when the card was verified by signature.
 */
public class VivaSlipReceiptData {

    private final String timestamp;
    private final String clientTransactionId;
    private final String cardType;
    private final String accountNumber;
    private final String action;
    private final String amount;
    private final boolean needsSignature;
    private final boolean cancel;
    private final String referenceNumber;
    private final String tid;
    private final String rrn;
    private final String authorisationCode;
    private final String aid;
    private final String orderCode;

    public VivaSlipReceiptData(VivaTransactionResponse response, Context context) {
        // Only the exact action text "cancel" counts as a cancellation, because fromString sends
        // everything else, null included, to SALE.
        cancel = VivaTransactionType.fromString(response.getAction()) == VivaTransactionType.CANCEL_REFUND;
        action = context.getString(cancel ? R.string.viva_slip_action_cancel : R.string.viva_slip_action_sale);
        timestamp = text(response.getTransactionDate());
        clientTransactionId = text(response.getClientTransactionId());
        cardType = text(response.getCardType());
        accountNumber = text(response.getAccountNumber());
        // the amount comes in minor units: 1250 is 12.50
        String minor = response.getAmount();
        // Only an integer string with an optional minus sign is converted, and dividing by 100d
        // keeps the fraction: 1250 gives 12.5 before formatting, and "-300" gives -3.0. Anything
        // else, such as "12.50", is printed as received, and null prints as empty.
        amount = minor != null && minor.matches("-?\\d+")
                ? NumberUtil.formatAsDecimalWithLocaleSeparator(Long.parseLong(minor) / 100d) : text(minor);
        // The match ignores case and looks for a substring, so any verification method containing
        // the word signature sets the flag. A missing method becomes empty and leaves the flag
        // false.
        needsSignature = text(response.getVerificationMethod()).toUpperCase().contains("SIGNATURE");
        referenceNumber = text(response.getReferenceNumber());
        tid = text(response.getTid());
        rrn = text(response.getRrn());
        authorisationCode = text(response.getAuthorisationCode());
        aid = text(response.getAid());
        orderCode = text(response.getOrderCode());
    }

    /**
     * Maps null to an empty string, so every slip field is non-null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getCardType() {
        return cardType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAction() {
        return action;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isNeedsSignature() {
        return needsSignature;
    }

    public boolean isCancel() {
        return cancel;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getTid() {
        return tid;
    }

    public String getRrn() {
        return rrn;
    }

    public String getAuthorisationCode() {
        return authorisationCode;
    }

    public String getAid() {
        return aid;
    }

    public String getOrderCode() {
        return orderCode;
    }
}
