/*
 * Immutable pair of a resource and its stock quantity, built once per row and read through two
 * getters.
 */
package hr.fenmera.adeoposlib.model;

import hr.fenmera.adeoposlib.dao.generated.Resource;

/**
 * A resource with its stock quantity, a row of the printed warehouse balance.
 */
public class ResourceWithWarehouseBalance {

    private final Resource resource;
    /**
     * The constructor accepts any value; no range is enforced.
     */
    private final double warehouseBalance;

    public ResourceWithWarehouseBalance(Resource resource, double warehouseBalance) {
        this.resource = resource;
        this.warehouseBalance = warehouseBalance;
    }

    public Resource getResource() {
        return resource;
    }

    public double getWarehouseBalance() {
        return warehouseBalance;
    }
}
