/*
 * Carries resources to the cloud's UpdateOrSaveResources call, along with the POS integration id
 * and version. The answer to that call adds nothing to the base response. The three-argument
 * constructor fills every field at once, and the empty one leaves them null for the setters.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

import java.util.List;

/**
 * Resources created or changed on the POS, sent to the cloud's register.
 */
public class UpdateOrSaveResourcesRequest {

    private String PosIntegrationId;
    private String PosVersion;
    /**
     * Held by reference, as given.
     */
    private List<CloudResource> ResourceList;

    public UpdateOrSaveResourcesRequest() {
    }

    public UpdateOrSaveResourcesRequest(String posIntegrationId, String posVersion, List<CloudResource> resourceList) {
        this.PosIntegrationId = posIntegrationId;
        this.PosVersion = posVersion;
        this.ResourceList = resourceList;
    }

    public String getPosIntegrationId() {
        return PosIntegrationId;
    }

    public void setPosIntegrationId(String posIntegrationId) {
        PosIntegrationId = posIntegrationId;
    }

    public String getPosVersion() {
        return PosVersion;
    }

    public void setPosVersion(String posVersion) {
        PosVersion = posVersion;
    }

    public List<CloudResource> getResourceList() {
        return ResourceList;
    }

    public void setResourceList(List<CloudResource> resourceList) {
        ResourceList = resourceList;
    }
}
