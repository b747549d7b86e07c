/*
 * Mapped by Gson from one entry of the reply's taxItems: the string fields are null when their key
 * is missing, while rate and amount, being primitives, stay 0.
 */
package hr.fenmera.fd.rs.model;

/** Tax of one label on a fiscalized invoice, as the SDC computed it. */
public class TaxItem {

    private String label;
    private String categoryName;
    private double rate;
    private double amount;

    public TaxItem(String label, String categoryName, double rate, double amount) {
        this.label = label;
        this.categoryName = categoryName;
        this.rate = rate;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public double getRate() {
        return rate;
    }

    public double getAmount() {
        return amount;
    }
}
