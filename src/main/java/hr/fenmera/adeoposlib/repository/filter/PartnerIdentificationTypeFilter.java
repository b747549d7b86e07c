/*
 * Holds partner type codes, a country, an RS code and an integration id for partner identification
 * type queries. All start null, and the setters return the filter for chaining.
 */
package hr.fenmera.adeoposlib.repository.filter;

/**
 * Conditions for partner identification type queries; null or empty partner types add no
 * condition.
 */
public class PartnerIdentificationTypeFilter {

    private Integer[] partnerTypes;
    private String countryIntegrationId;
    private String rsCode;
    private String integrationId;

    public Integer[] getPartnerTypes() {
        return partnerTypes;
    }

    /**
     * The varargs array is stored as passed, not copied. Calling with no arguments stores an empty
     * array; passing an explicit null stores null.
     */
    public PartnerIdentificationTypeFilter setPartnerTypes(Integer... partnerTypes) {
        this.partnerTypes = partnerTypes;
        return this;
    }

    public String getCountryIntegrationId() {
        return countryIntegrationId;
    }

    /**
     * The country is matched by its integration id.
     */
    public PartnerIdentificationTypeFilter setCountryIntegrationId(String countryIntegrationId) {
        this.countryIntegrationId = countryIntegrationId;
        return this;
    }

    public String getRsCode() {
        return rsCode;
    }

    public PartnerIdentificationTypeFilter setRsCode(String rsCode) {
        this.rsCode = rsCode;
        return this;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public PartnerIdentificationTypeFilter setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
        return this;
    }
}
