/*
 * Mutable holder filled by setters with no checks. The amount is a primitive double, so an unset
 * amount reads as 0.0, while every other field, including the SDK's Currency, starts as null.
 */
package hr.fenmera.adeopos.integration.payment.card.zenrivel;

import pl.payone.smartsdk.Currency;

/**
 * What the client starts a Payone transaction with. A void carries the STAN, authorization code
 * and date/time of the transaction it cancels.
 */
public class ZenrivelTransactionRequest {

    private ZenrivelCardTransactionType transactionType;
    private String originalReceiptIntegrationId;
    private double amount;
    private Currency currency;
    /**
     * Stored as given; nothing here generates or validates it.
     */
    private String foreignTransactionId;
    /**
     * Boxed, so a request that is not a void can leave it null. ZenrivelTransactionResponse parses
     * the same STAN into an Integer, so the two types match.
     */
    private Integer stan;
    private String authorizationCode;
    /**
     * Kept as the raw text the response carried, not parsed into a date, so it can be sent back
     * unchanged.
     */
    private String dateTime;

    public ZenrivelCardTransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(ZenrivelCardTransactionType transactionType) {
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

    public Integer getStan() {
        return stan;
    }

    public void setStan(Integer stan) {
        this.stan = stan;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
