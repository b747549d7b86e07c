/*
 * Mutable holder serialized with Gson. Fields left null, such as originalTransactionId on a sale
 * or imageUri on a payment, are omitted from the JSON under Gson's default settings.
 */
package hr.fenmera.adeopos.integration.payment.card.xpos;

/**
 * Request sent as JSON text to the xPOS financial app. The amount is in minor units; a refund
 * names the sale it returns by the app's transaction id; a printing request names the image to print
 * by its content URI.
 */
public class XPosTransactionRequest {

    private String action;
    private String transactionId;
    /**
     * Boxed, so an unset amount stays null and drops out of the JSON instead of reading as 0.
     */
    private Long amount;
    private String currency;
    private String originalTransactionId;
    /**
     * Has a setter but no getter, so the value is read only through serialization.
     */
    private String imageUri;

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

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
