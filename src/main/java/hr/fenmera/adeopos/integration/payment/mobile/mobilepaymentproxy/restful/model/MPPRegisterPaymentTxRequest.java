/*
 * A plain Gson body whose field names are the JSON keys posted to /transactions.
 * MobilePaymentClient sets every field before sending, and MobilePaymentRegisterPaymentTxRequest
 * extends it with the transient client id.
 */
package hr.fenmera.adeopos.integration.payment.mobile.mobilepaymentproxy.restful.model;

/**
 * Body that registers a payment transaction with the mobile payment server. externalID is the
 * cash register's own id of the transaction: status checks, aborts and refunds name it.
 */
public class MPPRegisterPaymentTxRequest {

    private String externalID;
    private String merchantID;
    private String paymentMethod;
    /**
     * Already rounded to two decimals by the client, but as a double it is not an exact decimal.
     */
    private double amount;
    /**
     * The register's own currency; paymentCurrency is the one the customer pays in.
     */
    private String currency;
    private String paymentCurrency;
    /**
     * A primitive, so 0 is sent when it is never set.
     */
    private int timeout;

    public String getExternalID() {
        return externalID;
    }

    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public void setPaymentCurrency(String paymentCurrency) {
        this.paymentCurrency = paymentCurrency;
    }

    /**
     * Milliseconds the server waits for the customer before the transaction expires.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
