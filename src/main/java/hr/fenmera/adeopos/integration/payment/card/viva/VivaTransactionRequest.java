/*
 * Turns a request into the query part of a link by serializing it to a Gson tree and appending
 * each property it finds. Only non-null fields appear, because Gson omits nulls by default. That
 * is why the numeric and flag fields are boxed: a field left unset drops out of the link.
 */
package hr.fenmera.adeopos.integration.payment.card.viva;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Parameters of the payment link. Field names are the query parameter names; a sale carries the
 * ISV (partner) fields, a cancellation the reference number of the sale.
 */
public class VivaTransactionRequest {

    private String action;
    private String clientTransactionId;
    /**
     * Boxed, so an unset amount is left out of the link instead of being sent as 0.
     */
    private Integer amount;
    private Boolean show_rating;
    private Boolean show_transaction_result;
    private Boolean show_receipt;
    private String paymentMethod;
    private String referenceNumber;
    private String ISV_clientId;
    private String ISV_clientSecret;
    private String ISV_sourceCode;
    /**
     * Set separately from amount; nothing here keeps the two equal.
     */
    private Integer ISV_amount;
    private String ISV_currencyCode;

    /**
     * The set fields as query parameters, each one starting with "&", e.g. "&action=sale&amount=1250".
     */
    public String toURIString() {
        StringBuilder builder = new StringBuilder();
        // Going through the JSON tree reuses Gson's default field naming, so the Java field names,
        // underscores included, become the parameter keys unchanged.
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Each value is read as a string, so Booleans give "true" or "false" and Integers give
            // their decimal form, and only the value is percent-encoded. Keys are appended raw.
            // getAsString fails on a nested object or array, so every field must stay a scalar.
            builder.append('&').append(entry.getKey()).append('=').append(Uri.encode(entry.getValue().getAsString()));
        }
        return builder.toString();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public void setClientTransactionId(String clientTransactionId) {
        this.clientTransactionId = clientTransactionId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setShow_rating(Boolean show_rating) {
        this.show_rating = show_rating;
    }

    public void setShow_transaction_result(Boolean show_transaction_result) {
        this.show_transaction_result = show_transaction_result;
    }

    public void setShow_receipt(Boolean show_receipt) {
        this.show_receipt = show_receipt;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setISV_clientId(String ISV_clientId) {
        this.ISV_clientId = ISV_clientId;
    }

    public void setISV_clientSecret(String ISV_clientSecret) {
        this.ISV_clientSecret = ISV_clientSecret;
    }

    public void setISV_sourceCode(String ISV_sourceCode) {
        this.ISV_sourceCode = ISV_sourceCode;
    }

    public void setISV_amount(Integer ISV_amount) {
        this.ISV_amount = ISV_amount;
    }

    public void setISV_currencyCode(String ISV_currencyCode) {
        this.ISV_currencyCode = ISV_currencyCode;
    }
}
