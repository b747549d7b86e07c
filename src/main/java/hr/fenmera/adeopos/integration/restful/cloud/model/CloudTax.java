/*
 * Describes one tax by its id, label, rate, fixed amount, type and code. Percent and Amount are
 * separate nullable Doubles, so a tax may carry either or both; nothing here chooses between them.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A tax (TaxType: the TAX_TYPE row id); Amount is set for fixed-amount taxes.
 */
public class CloudTax {

    private String IntegrationId;
    private String Label;
    private Double Percent;
    private Double Amount;
    /**
     * Nullable Integer, so getTaxType can return null. Comparing it with == to another Integer
     * compares references, so use equals instead.
     */
    private Integer TaxType;
    private String RsCode;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public Double getPercent() {
        return Percent;
    }

    public void setPercent(Double percent) {
        Percent = percent;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public Integer getTaxType() {
        return TaxType;
    }

    public void setTaxType(Integer taxType) {
        TaxType = taxType;
    }

    public String getRsCode() {
        return RsCode;
    }

    public void setRsCode(String rsCode) {
        RsCode = rsCode;
    }
}
