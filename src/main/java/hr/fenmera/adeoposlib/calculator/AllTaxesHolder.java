/*
 * Result of both tax recapitulation calculators: the tax and exemption rows under their string
 * keys, and the deposit rows. The maps are kept exactly as passed, so their iteration order is the
 * order the calculator built.
 */
package hr.fenmera.adeoposlib.calculator;

import java.util.Map;

/**
 * A tax recapitulation: tax rows (taxes first, then VAT exemptions, each in key order) and deposit
 * rows, keyed as the calculator's comparators expect.
 */
public class AllTaxesHolder {

    /**
     * Taxes come before exemptions only because the calculator inserts them in that order.
     */
    private final Map<String, TaxHolder> taxHolderMap;
    private final Map<String, ReverseChargeHolder> reverseChargeHolderMap;

    public AllTaxesHolder(Map<String, TaxHolder> taxHolderMap, Map<String, ReverseChargeHolder> reverseChargeHolderMap) {
        this.taxHolderMap = taxHolderMap;
        this.reverseChargeHolderMap = reverseChargeHolderMap;
    }

    public Map<String, TaxHolder> getTaxHolderMap() {
        return taxHolderMap;
    }

    public Map<String, ReverseChargeHolder> getReverseChargeHolderMap() {
        return reverseChargeHolderMap;
    }
}
