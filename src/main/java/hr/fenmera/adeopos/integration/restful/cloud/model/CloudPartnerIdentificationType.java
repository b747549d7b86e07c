/*
 * Describes one identification type for partners of a country, with a label, a sort position, a
 * code and a rule text for the number. The country is referenced by integration id. The accessors
 * keep every value as given and apply no rule themselves.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * How a partner is identified in a country (PartnerType 0 both, 1 company, 2 person) and the rule its number follows.
 */
public class CloudPartnerIdentificationType {

    private String IntegrationId;
    /**
     * Primitive int starting at 0, which by the documented values means both kinds, so an unset
     * object covers companies and persons alike.
     */
    private int PartnerType;
    private String Label;
    private int Order;
    private String CountryIntegrationId;
    private String RsCode;
    /**
     * Stored as text only; this class never evaluates it against a number.
     */
    private String ValidationRule;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public int getPartnerType() {
        return PartnerType;
    }

    public void setPartnerType(int partnerType) {
        PartnerType = partnerType;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public String getCountryIntegrationId() {
        return CountryIntegrationId;
    }

    public void setCountryIntegrationId(String countryIntegrationId) {
        CountryIntegrationId = countryIntegrationId;
    }

    public String getRsCode() {
        return RsCode;
    }

    public void setRsCode(String rsCode) {
        RsCode = rsCode;
    }

    public String getValidationRule() {
        return ValidationRule;
    }

    public void setValidationRule(String validationRule) {
        ValidationRule = validationRule;
    }
}
