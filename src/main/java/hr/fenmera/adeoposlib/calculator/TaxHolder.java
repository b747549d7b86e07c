/*
 * Accumulator for one tax row. The calculators find or create it by key and call add once per
 * item, or once per group on the tax authority side. Both sums are rounded to two decimals only
 * when read, so the stored sums keep full precision across many adds.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * One row of a tax recapitulation: a tax (or an exemption) with the net base it was charged on and
 * the tax amount, summed over items.
 */
public class TaxHolder {

    private final String taxLabel;
    private double netAmountWithDiscount;
    private double taxAmount;

    public TaxHolder(String taxLabel) {
        this.taxLabel = taxLabel;
    }

    void add(double netAmountWithDiscount, double taxAmount) {
        this.netAmountWithDiscount += netAmountWithDiscount;
        this.taxAmount += taxAmount;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public double getNetAmountWithDiscount() {
        return NumberUtil.round2(netAmountWithDiscount);
    }

    public double getTaxAmount() {
        return NumberUtil.round2(taxAmount);
    }
}
