/*
 * Serves order locations by passing calls to the repository given at construction. getAllTables
 * returns the repository's getAllOrderLocations result unchanged, so its list holds every order
 * location and not only those that are tables.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.OrderLocation;
import hr.fenmera.adeoposlib.repository.IOrderLocationRepository;

import java.util.List;

public class OrderLocationManager implements IOrderLocationManager {

    private final IOrderLocationRepository orderLocationRepository;

    public OrderLocationManager(IOrderLocationRepository orderLocationRepository) {
        this.orderLocationRepository = orderLocationRepository;
    }

    @Override
    public OrderLocation find(Long id) {
        return orderLocationRepository.find(id);
    }

    @Override
    public List<OrderLocation> getAllTables() {
        return orderLocationRepository.getAllOrderLocations();
    }
}
