/*
 * Holds a measurement unit as three strings: an id, a display label and a code, which the
 * accessors store and return unchanged. Receipt items refer to a unit through its IntegrationId.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A measurement unit.
 */
public class CloudMeasurementUnit {

    private String IntegrationId;
    private String Label;
    private String Code;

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

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }
}
