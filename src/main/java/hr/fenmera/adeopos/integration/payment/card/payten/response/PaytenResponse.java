/*
 * A read-only tree that Gson fills from the ecrJson text; PaytenResponseReceiver posts it
 * unchanged. Any level may be null when its key is missing, so readers must check response,
 * financial and result in turn.
 */
package hr.fenmera.adeopos.integration.payment.card.payten.response;

import com.google.gson.annotations.SerializedName;

/**
 * The Payten app's answer: the financial part tells the transaction, its identifiers (the
 * terminal's invoice number a later void needs), time and result; status carries a message when
 * the request itself was refused.
 */
public class PaytenResponse {

    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * The nested classes are static, so Gson can build them without an outer instance.
     */
    public static class Response {
        private Financial financial;
        private Status status;

        public Financial getFinancial() {
            return financial;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class Financial {
        private String transaction;
        /**
         * Maps the JSON key "ID" to this field.
         */
        @SerializedName("ID")
        private ID id;
        private String dateTime;
        private Result result;

        public String getTransaction() {
            return transaction;
        }

        public ID getID() {
            return id;
        }

        public String getDateTime() {
            return dateTime;
        }

        public Result getResult() {
            return result;
        }
    }

    public static class ID {
        private String ecr;
        private String invoice;
        /**
         * Only the response carries an authorization id; the request's ID has just ecr and
         * invoice.
         */
        private String authorization;

        public String getEcr() {
            return ecr;
        }

        public String getInvoice() {
            return invoice;
        }

        public String getAuthorization() {
            return authorization;
        }
    }

    public static class Result {
        /**
         * Kept as a String, so a code matching no PaytenResponseStatusCode name still parses.
         */
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Status {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
