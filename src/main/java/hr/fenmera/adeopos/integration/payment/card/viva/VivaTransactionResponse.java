/*
 * Holder with getters only, so its fields are filled reflectively through the JSON route the class
 * comment names. Every value, amount included, stays a string exactly as received, or null when
 * the parameter was absent.
 */
package hr.fenmera.adeopos.integration.payment.card.viva;

/**
 * The callback's query parameters (read through JSON, so field names are the parameter names):
 * status and message of the outcome, the action, and the transaction's data for the slip and for
 * a later cancellation (referenceNumber).
 */
public class VivaTransactionResponse {

    private String status;
    private String message;
    private String action;
    private String clientTransactionId;
    /**
     * Kept as text; VivaSlipReceiptData converts it only when it is a plain integer in minor
     * units.
     */
    private String amount;
    private String transactionDate;
    private String referenceNumber;
    private String rrn;
    private String authorisationCode;
    private String tid;
    private String orderCode;
    private String cardType;
    private String accountNumber;
    /**
     * Free text; VivaSlipReceiptData looks for the word signature in it, ignoring case.
     */
    private String verificationMethod;
    private String aid;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getRrn() {
        return rrn;
    }

    public String getAuthorisationCode() {
        return authorisationCode;
    }

    public String getTid() {
        return tid;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getCardType() {
        return cardType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getVerificationMethod() {
        return verificationMethod;
    }

    public String getAid() {
        return aid;
    }
}
