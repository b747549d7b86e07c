/*
 * Carries a tax type id and an rsCode, each optional and settable back to null, with setters that
 * return the filter so that conditions chain in one expression.
 */
package hr.fenmera.adeoposlib.repository.filter;

/**
 * Conditions for tax queries.
 */
public class TaxFilter {

    private Long taxTypeId;
    private String rsCode;

    public Long getTaxTypeId() {
        return taxTypeId;
    }

    public TaxFilter setTaxTypeId(Long taxTypeId) {
        this.taxTypeId = taxTypeId;
        return this;
    }

    public String getRsCode() {
        return rsCode;
    }

    public TaxFilter setRsCode(String rsCode) {
        this.rsCode = rsCode;
        return this;
    }
}
