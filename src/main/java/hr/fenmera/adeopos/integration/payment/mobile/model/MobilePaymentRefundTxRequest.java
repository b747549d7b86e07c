/*
 * Filled by MobilePaymentClient.prepareRefundTxRequest and posted to /refunds. Gson writes the
 * three non-transient fields and skips mppClientId.
 */
package hr.fenmera.adeopos.integration.payment.mobile.model;

/**
 * Refund of an earlier payment, named by that payment's external id; the refund has its own
 * external id. The client id is transient: it goes with the request, not in its body.
 */
public class MobilePaymentRefundTxRequest {

    private String originalExternalID;
    private String externalID;
    /**
     * Positive and rounded to two decimals when built by prepareRefundTxRequest.
     */
    private double amount;
    /**
     * Read by registerRefundTx to fill the X-Client-Id header.
     */
    private transient String mppClientId;

    public String getOriginalExternalID() {
        return originalExternalID;
    }

    public void setOriginalExternalID(String originalExternalID) {
        this.originalExternalID = originalExternalID;
    }

    public String getExternalID() {
        return externalID;
    }

    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMppClientId() {
        return mppClientId;
    }

    public void setMppClientId(String mppClientId) {
        this.mppClientId = mppClientId;
    }
}
