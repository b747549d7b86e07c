package hr.fenmera.adeopos.integration.payment.card.xpos;

/**
 * Request sent as JSON text to the xPOS financial app. The amount is in minor units; a refund
 * names the sale it returns by the app's transaction id.
 */
public class XPosTransactionRequest {

    private String action;
    private String transactionId;
    private Long amount;
    private String currency;
    private String originalTransactionId;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOriginalTransactionId() {
        return originalTransactionId;
    }

    public void setOriginalTransactionId(String originalTransactionId) {
        this.originalTransactionId = originalTransactionId;
    }
}
