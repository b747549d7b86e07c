/*
 * Has only getters and no constructor arguments, so its values come from deserializing the JSON by
 * field name. It is read once and never changed here.
 */
package hr.fenmera.adeopos.integration.payment.card.aphrodite;

/**
 * Response read from the JSON in the "response" extra. type is "ERROR" when the app could not
 * take the request at all (description says why); otherwise result tells the outcome and the
 * receipts hold the slip texts.
 */
public class AphroditeTransactionResponse {

    /**
     * Check type first. When it is "ERROR", result and the receipt texts are not the values to
     * rely on.
     */
    private String type;
    private String description;
    /**
     * Compared with the names of AphroditeTransactionResult.
     */
    private String result;
    /**
     * Holds the name of the AphroditeServiceType that was sent.
     */
    private String transactionType;
    /**
     * These two are what a later void request must carry back in its own approvalCode and
     * transNum.
     */
    private String approvalCode;
    private String transNum;
    /**
     * Separate slip texts for the merchant copy and the customer copy.
     */
    private String merchantRcpt;
    private String customerRcpt;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getResult() {
        return result;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getTransNum() {
        return transNum;
    }

    public String getMerchantRcpt() {
        return merchantRcpt;
    }

    public String getCustomerRcpt() {
        return customerRcpt;
    }
}
