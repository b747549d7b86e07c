/*
 * Mutable holder of the values a Unibridge transaction is started with, set one by one and read
 * back unchanged. It validates nothing, so checks of sign, range and presence belong to the
 * caller.
 */
package hr.fenmera.adeopos.integration.payment.card.unibridge;

import rs.zenrivel.smartsdk.Currency;

/**
 * What the client starts a Unibridge transaction with; the amount is absolute, the type carries
 * the direction.
 */
public class UnibridgeTransactionRequest {

    private UnibridgeCardTransactionType transactionType;
    private String originalReceiptIntegrationId;
    /**
     * A primitive, so an unset amount reads as 0.0, while every object field starts as null.
     */
    private double amount;
    private Currency currency;
    /**
     * Stored as given; nothing here generates or checks it.
     */
    private String foreignTransactionId;

    public UnibridgeCardTransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(UnibridgeCardTransactionType transactionType) {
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

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    public void setForeignTransactionId(String foreignTransactionId) {
        this.foreignTransactionId = foreignTransactionId;
    }
}
