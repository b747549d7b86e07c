/*
 * Holder with getters only, filled by a JSON reader. Any key missing from the answer leaves its
 * field null, including data as a whole, which is why XPosHelper checks data before use.
 */
package hr.fenmera.adeopos.integration.payment.card.xpos.response;

/**
 * The xPOS financial app's answer, read from the JSON in the result's EXTRA_TEXT: the status
 * (SUCCESS or FAILURE), a message on failure, and the data of the action it answers.
 */
public class XPosResponse {

    private String status;
    private String message;
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static nested class, so it can be created without an outer instance. transactionId is the
     * app's own id, which a later refund sends as originalTransactionId; ecrTransactionId is kept
     * separately.
     */
    public static class Data {
        private String action;
        private String transactionId;
        private String ecrTransactionId;
        private Long amount;
        private String currency;
        private String authorizationCode;
        private String maskedPan;

        public String getAction() {
            return action;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getEcrTransactionId() {
            return ecrTransactionId;
        }

        public Long getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAuthorizationCode() {
            return authorizationCode;
        }

        public String getMaskedPan() {
            return maskedPan;
        }
    }
}
