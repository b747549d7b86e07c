/*
 * Gson maps the four capitalized fields to JSON keys of the same names; countries arrive in
 * ActivateResponse's CountryList.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A country of the partner register.
 */
public class CloudCountry {

    private String IntegrationId;
    private String Label;
    /**
     * Alpha2Code and Alpha3Code hold the two- and three-letter country codes, e.g. HR and HRV.
     */
    private String Alpha2Code;
    private String Alpha3Code;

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

    public String getAlpha2Code() {
        return Alpha2Code;
    }

    public void setAlpha2Code(String alpha2Code) {
        Alpha2Code = alpha2Code;
    }

    public String getAlpha3Code() {
        return Alpha3Code;
    }

    public void setAlpha3Code(String alpha3Code) {
        Alpha3Code = alpha3Code;
    }
}
