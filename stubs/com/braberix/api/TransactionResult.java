// Stand-in for the Bluetooth card terminal SDK's transaction result (com.braberix.api, not served).
package com.braberix.api;

import java.math.BigInteger;
import java.util.Date;

public class TransactionResult {

    TransactionType type;
    FinancialStatus finStatus;
    BigInteger totalAmount;
    Currency currency;
    String eFTTransactionID;
    String originalEFTTransactionID;
    String statusMessage;
    String errorMessage;
    String cardSchemeName;
    String customerReceipt;
    String merchantReceipt;
    Date eFTTimestamp;

    public TransactionType getType() {
        return type;
    }

    public FinancialStatus getFinStatus() {
        return finStatus;
    }

    public BigInteger getTotalAmount() {
        return totalAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String geteFTTransactionID() {
        return eFTTransactionID;
    }

    public String getOriginalEFTTransactionID() {
        return originalEFTTransactionID;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCardSchemeName() {
        return cardSchemeName;
    }

    public String getCustomerReceipt() {
        return customerReceipt;
    }

    public String getMerchantReceipt() {
        return merchantReceipt;
    }

    public Date geteFTTimestamp() {
        return eFTTimestamp;
    }
}
