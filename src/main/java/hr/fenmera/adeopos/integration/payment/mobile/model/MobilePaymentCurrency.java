/*
 * A read-only item that Gson fills by reflection from the currencies answer, so it needs no
 * setters.
 */
package hr.fenmera.adeopos.integration.payment.mobile.model;

/**
 * A currency the customer may pay in (e.g. a crypto currency code) and its name.
 */
public class MobilePaymentCurrency {

    private String currency;
    private String name;

    public String getCurrency() {
        return currency;
    }

    public String getName() {
        return name;
    }
}
