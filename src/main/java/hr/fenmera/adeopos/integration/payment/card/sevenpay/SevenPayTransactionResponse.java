/*
 * Read-only counterpart of the request. It has no setters, so its fields are filled only by the
 * JSON parser, and SevenPaySlipReceiptData and SevenPayHelper read them through getters. Numbers
 * are boxed, so a key missing from the JSON reads as null, and callers check for it, as the slip
 * does for the amount and currency.
 */
package hr.fenmera.adeopos.integration.payment.card.sevenpay;

/**
 * Response read from the JSON in the "softpos_ecr" extra of the intent the payment app sends
 * back: the outcome, the transaction's card and terminal data for the slip, and in additionalData
 * the guid a later refund or void refers to and the response code of a failure.
 */
public class SevenPayTransactionResponse {

    private String version;
    private Integer ecrID;
    private Integer sequenceNumber;
    private Integer transactionType;
    /**
     * By SevenPayActionResult's ordinal, 0 is APPROVED and 1 is DECLINED; other values match no
     * constant.
     */
    private Integer actionResult;
    /**
     * Minor units, so the slip divides the value by 100 before printing.
     */
    private Integer transactionAmount;
    private Integer amountCurrency;
    private String timestamp;
    private String stan;
    private String mid;
    private String tid;
    private String cardType;
    private String maskedPan;
    private String aid;
    private String approvalNumber;
    private String applicationLabel;
    private String transactionCryptogram;
    private String tsi;
    private AdditionalData additionalData;

    public String getVersion() {
        return version;
    }

    public Integer getEcrID() {
        return ecrID;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public Integer getTransactionType() {
        return transactionType;
    }

    public Integer getActionResult() {
        return actionResult;
    }

    public Integer getTransactionAmount() {
        return transactionAmount;
    }

    public Integer getAmountCurrency() {
        return amountCurrency;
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

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getAid() {
        return aid;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public String getTransactionCryptogram() {
        return transactionCryptogram;
    }

    public String getTsi() {
        return tsi;
    }

    public AdditionalData getAdditionalData() {
        return additionalData;
    }

    /**
     * Static, so the parser can create it without an outer instance; both fields stay null when
     * their keys are absent.
     */
    public static class AdditionalData {
        private String guid;
        private Integer responseCode;

        public String getGuid() {
            return guid;
        }

        public Integer getResponseCode() {
            return responseCode;
        }
    }
}
