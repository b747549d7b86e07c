/*
 * Accumulator for one deposit row, keyed by label and unit amount. The unit amount is fixed at
 * construction. add sums the deposit units and their charged total. Only getTotal is rounded to
 * two decimals; qty is returned exactly as summed.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * One deposit (reverse charge) row of a tax recapitulation: how many deposit units were charged at
 * the unit amount and their total.
 */
public class ReverseChargeHolder {

    private final String taxLabel;
    private final double amount;
    private double qty;
    private double total;

    public ReverseChargeHolder(String taxLabel, double amount) {
        this.taxLabel = taxLabel;
        this.amount = amount;
    }

    void add(double qty, double total) {
        this.qty += qty;
        this.total += total;
    }

    public String getTaxLabel() {
        return taxLabel;
    }

    public double getQty() {
        return qty;
    }

    public double getAmount() {
        return amount;
    }

    public double getTotal() {
        return NumberUtil.round2(total);
    }
}
