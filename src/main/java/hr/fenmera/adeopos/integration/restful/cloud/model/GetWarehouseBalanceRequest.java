/*
 * Carries the POS id and version, set once by the constructor. With no setters, no getters and no
 * empty constructor, the values are fixed at creation.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * Asks for the warehouse balance of every resource of the POS.
 */
public class GetWarehouseBalanceRequest {

    private String PosIntegrationId;
    private String PosVersion;

    public GetWarehouseBalanceRequest(String posIntegrationId, String posVersion) {
        this.PosIntegrationId = posIntegrationId;
        this.PosVersion = posVersion;
    }
}
