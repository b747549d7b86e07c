/*
 * Copies a terminal TransactionResult into a plain object that has getters only. The copy happens
 * once in the constructor, and SlipReceiptData later reads it to build slip lines. The empty
 * constructor leaves every field null, which is where an instance starts when a JSON library fills
 * it from the stored response.
 */
package hr.fenmera.adeopos.integration.payment.card.m2pay;

import com.braberix.api.Currency;
import com.braberix.api.FinancialStatus;
import com.braberix.api.TransactionResult;
import com.braberix.api.TransactionType;

import java.math.BigInteger;

/**
 * The terminal's transaction result in the form stored as the payment's response JSON; the
 * timestamp is kept in milliseconds so the JSON reads back the same in any locale.
 */
public class BraberixTransactionResponse {

    private TransactionType type;
    private FinancialStatus finStatus;
    /**
     * Unscaled amount as the result gives it; SlipReceiptData reads it with scale 2, so 1250
     * becomes 12.50.
     */
    private BigInteger totalAmount;
    private Currency currency;
    /**
     * The first id is what the slip prints as its reference number.
     */
    private String eFTTransactionID;
    private String originalEFTTransactionID;
    private String statusMessage;
    private String errorMessage;
    private String cardSchemeName;
    private String customerReceipt;
    private String merchantReceipt;
    /**
     * Boxed Long, so a result without a timestamp stays null instead of turning into 0, which
     * would read back as the epoch.
     */
    private Long eFTTimestamp;

    public BraberixTransactionResponse() {
    }

    public BraberixTransactionResponse(TransactionResult result) {
        type = result.getType();
        finStatus = result.getFinStatus();
        totalAmount = result.getTotalAmount();
        currency = result.getCurrency();
        eFTTransactionID = result.geteFTTransactionID();
        originalEFTTransactionID = result.getOriginalEFTTransactionID();
        statusMessage = result.getStatusMessage();
        errorMessage = result.getErrorMessage();
        cardSchemeName = result.getCardSchemeName();
        customerReceipt = result.getCustomerReceipt();
        merchantReceipt = result.getMerchantReceipt();
        // A missing timestamp stays null; otherwise getTime gives epoch milliseconds, and
        // SlipReceiptData rebuilds the Date from that number.
        eFTTimestamp = result.geteFTTimestamp() == null ? null : result.geteFTTimestamp().getTime();
    }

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

    public Long geteFTTimestamp() {
        return eFTTimestamp;
    }
}
