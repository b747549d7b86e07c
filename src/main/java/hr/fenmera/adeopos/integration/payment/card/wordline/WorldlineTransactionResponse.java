/*
 * Holder with getters only, filled from JSON, so any field whose key is absent is null. The result
 * text can be compared with the WorldlineTransactionResult strings.
 */
package hr.fenmera.adeopos.integration.payment.card.wordline;

/**
 * Response read from the JSON in the WPI_RESPONSE extra: the result, on failure the error
 * condition, the reference a later refund or cancellation needs, the action code (e.g. a
 * signature request) and the formatted client and merchant slips.
 */
public class WorldlineTransactionResponse {

    private String result;
    private String errorCondition;
    private String paymentSolutionReference;
    private String actionCode;
    /**
     * Null when the response carries no formatted receipt, so check it before reading either slip.
     */
    private FormattedReceipt formattedReceipt;

    public String getResult() {
        return result;
    }

    public String getErrorCondition() {
        return errorCondition;
    }

    public String getPaymentSolutionReference() {
        return paymentSolutionReference;
    }

    public String getActionCode() {
        return actionCode;
    }

    public FormattedReceipt getFormattedReceipt() {
        return formattedReceipt;
    }

    /**
     * Static nested class, so a JSON reader can create it without an outer instance. client and
     * merchant hold the slip text exactly as received.
     */
    public static class FormattedReceipt {
        private String client;
        private String merchant;

        public String getClient() {
            return client;
        }

        public String getMerchant() {
            return merchant;
        }
    }
}
