/*
 * Both values are Strings, so formatting is the caller's job; an amount of 12.5 must already
 * arrive as "12.50".
 */
package hr.fenmera.adeopos.integration.payment.card.payten.request;

/**
 * Amount with two decimals and a dot separator, and its ISO currency code.
 */
public class FinancialAmounts {

    private String base;
    private String currencyCode;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
