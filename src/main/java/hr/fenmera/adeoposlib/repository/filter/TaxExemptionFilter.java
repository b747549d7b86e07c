/*
 * Carries two optional conditions for a tax exemption query, and each setter returns the filter so
 * that calls chain.
 */
package hr.fenmera.adeoposlib.repository.filter;

/**
 * Conditions for tax exemption queries; country is the alpha-3 code the exemptions carry.
 */
public class TaxExemptionFilter {

    /**
     * Null until setActive runs. The setter takes a primitive, so once set the flag cannot be set
     * back to null.
     */
    private Boolean active;
    private String country;

    public Boolean getActive() {
        return active;
    }

    public TaxExemptionFilter setActive(boolean active) {
        this.active = active;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public TaxExemptionFilter setCountry(String country) {
        this.country = country;
        return this;
    }
}
