/*
 * Pairs a tax, referenced by its CloudTax IntegrationId, with the amount of that tax on one
 * receipt. Both values pass through the accessors unchanged and may be null.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Tax amount of a fiscalized receipt per tax (Serbian fiscal result).
 */
public class CloudTaxSummary {

    private String TaxIntegrationId;
    private Double TaxAmount;

    public String getTaxIntegrationId() {
        return TaxIntegrationId;
    }

    public void setTaxIntegrationId(String taxIntegrationId) {
        TaxIntegrationId = taxIntegrationId;
    }

    public Double getTaxAmount() {
        return TaxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        TaxAmount = taxAmount;
    }
}
