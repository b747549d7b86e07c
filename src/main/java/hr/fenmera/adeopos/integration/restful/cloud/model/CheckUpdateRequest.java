/*
 * The body of CheckUpdate; the capitalized field names are the JSON keys. Either constructor
 * works, since Gson serializes fields only.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Asks whether a newer POS version than ClientVersion is published.
 */
public class CheckUpdateRequest {

    private String PosIntegrationId;
    /**
     * A String here, while the answer's Version is an Integer.
     */
    private String ClientVersion;

    public CheckUpdateRequest() {
    }

    public CheckUpdateRequest(String posIntegrationId, String clientVersion) {
        this.PosIntegrationId = posIntegrationId;
        this.ClientVersion = clientVersion;
    }

    public String getPosIntegrationId() {
        return PosIntegrationId;
    }

    public void setPosIntegrationId(String posIntegrationId) {
        PosIntegrationId = posIntegrationId;
    }

    public String getClientVersion() {
        return ClientVersion;
    }

    public void setClientVersion(String clientVersion) {
        ClientVersion = clientVersion;
    }
}
