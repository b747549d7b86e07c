/*
 * Holds one kitchen-display connection entry from the KDS list of a sync response. It has an
 * integration id, an address, a port kept as text and an active flag that may be missing.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * A kitchen display (KDS) the POS sends orders to.
 */
public class PosOrderingSystemRest {

    private String IntegrationId;
    private String Address;
    private String Port;
    private Boolean IsActive;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public boolean isActive() {
        // A missing flag reads as inactive, so a payload without IsActive never yields true.
        return IsActive != null && IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }
}
