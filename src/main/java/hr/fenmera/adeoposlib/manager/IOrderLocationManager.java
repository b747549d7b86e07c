package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.OrderLocation;

import java.util.List;

/**
 * Order locations: the tables a receipt can be parked on.
 */
public interface IOrderLocationManager {

    /** The table with this id; null for a null id (a receipt without a table). */
    OrderLocation find(Long id);

    /** Every table, in its order. */
    List<OrderLocation> getAllTables();
}
