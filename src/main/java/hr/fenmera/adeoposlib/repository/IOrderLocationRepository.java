/*
 * OrderLocation lookup by id and a list of all of them.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.OrderLocation;

import java.util.List;

public interface IOrderLocationRepository {
    OrderLocation find(Long id);
    List<OrderLocation> getAllOrderLocations();
}
