/*
 * Running sums for one row of ResourcesRecapitulation. Only classes in the calculator package can
 * call add, because it is package-private. The total is rounded to two decimals only when read, so
 * the stored sums keep full precision.
 */
package hr.fenmera.adeoposlib.calculator;

import hr.fenmera.adeoposlib.util.NumberUtil;

/**
 * Quantity and total of one resource over the receipts of a resource recapitulation.
 */
public class ResourceRecapDataHoder {

    private final String resourceName;
    private double qty;
    private double total;

    public ResourceRecapDataHoder(String resourceName) {
        this.resourceName = resourceName;
    }

    void add(double qty, double total) {
        this.qty += qty;
        this.total += total;
    }

    public String getResourceName() {
        return resourceName;
    }

    public double getQty() {
        return qty;
    }

    public double getTotal() {
        return NumberUtil.round2(total);
    }
}
