/*
 * The read-only answer of GET /rate, filled by Gson; numeric keys that are missing read 0.
 */
package hr.fenmera.adeopos.integration.payment.mobile.model;

/**
 * Exchange of an amount into the currency the customer pays in, with a description to show and
 * print with the QR code.
 */
public class MobilePaymentGetRateResponse {

    /**
     * currency and amount echo the register's side of the request; paymentCurrency and
     * paymentAmount are the customer's side.
     */
    private String currency;
    private String paymentCurrency;
    private double rate;
    private double amount;
    private double paymentAmount;
    private String description;

    public String getCurrency() {
        return currency;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public double getRate() {
        return rate;
    }

    public double getAmount() {
        return amount;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public String getDescription() {
        return description;
    }
}
