/*
 * Pairs a resource integration id with a nullable balance. With no setters or constructor, these
 * values can arrive only by writing the fields directly.
 */
package hr.fenmera.adeopos.integration.restful.cloud.model;

/**
 * The quantity of one resource left in the warehouse.
 */
public class CloudWarehouseBalance {

    private String ResourceIntegrationId;
    private Double Balance;

    public String getResourceIntegrationId() {
        return ResourceIntegrationId;
    }

    public Double getBalance() {
        return Balance;
    }
}
