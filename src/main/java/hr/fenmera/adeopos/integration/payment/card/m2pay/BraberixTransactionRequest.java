/*
 * Mutable holder the caller fills through setters before a terminal transaction; nothing here
 * validates the values, so an unset amount stays 0.0 and unset references stay null.
 */
package hr.fenmera.adeopos.integration.payment.card.m2pay;

import com.braberix.api.Currency;

/**
 * What the client hands the terminal; amount is the absolute value in major units, the type
 * carries the direction, originalTransactionId names the terminal transaction a reversal undoes.
 */
public class BraberixTransactionRequest {

    private BraberixCardTransactionType transactionType;
    private String originalReceiptIntegrationId;
    /**
     * Held as a double with no rounding or scale applied here, so 12.5 and 12.50 are the same
     * value.
     */
    private double amount;
    private Currency currency;
    /**
     * Stays null when not set; nothing in this class requires it for a void type.
     */
    private String originalTransactionId;

    public BraberixCardTransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(BraberixCardTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public String getOriginalReceiptIntegrationId() {
        return originalReceiptIntegrationId;
    }

    public void setOriginalReceiptIntegrationId(String originalReceiptIntegrationId) {
        this.originalReceiptIntegrationId = originalReceiptIntegrationId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String getOriginalTransactionId() {
        return originalTransactionId;
    }

    public void setOriginalTransactionId(String originalTransactionId) {
        this.originalTransactionId = originalTransactionId;
    }
}
