/*
 * Gson fills currencyList from the key of the same name; it stays null when the answer omits it.
 */
package hr.fenmera.adeopos.integration.payment.mobile.model;

import java.util.List;

/**
 * The currencies a payment method offers the customer.
 */
public class MobilePaymentGetCurrenciesResponse {

    private List<MobilePaymentCurrency> currencyList;

    public List<MobilePaymentCurrency> getCurrencyList() {
        return currencyList;
    }
}
