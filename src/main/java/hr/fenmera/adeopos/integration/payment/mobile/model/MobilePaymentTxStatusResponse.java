/*
 * The answer of the status, abort and refund calls, filled by Gson; one shape serves both payments
 * and refunds.
 */
package hr.fenmera.adeopos.integration.payment.mobile.model;

/**
 * State of a payment or refund transaction on the mobile payment server (currentStatus holds a
 * MobilePaymentStatus name).
 */
public class MobilePaymentTxStatusResponse {

    private String transactionId;
    private String externalID;
    /**
     * Meaningful for refunds, where it names the refunded payment's external id.
     */
    private String originalExternalID;
    private String type;
    private String currentStatus;
    /**
     * A double that reads 0 when the key is missing.
     */
    private double amount;
    private String currency;
    private String paymentCurrency;

    public String getTransactionId() {
        return transactionId;
    }

    public String getExternalID() {
        return externalID;
    }

    public String getOriginalExternalID() {
        return originalExternalID;
    }

    public String getType() {
        return type;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }
}
