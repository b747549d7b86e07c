/*
 * Gives the POS locations by passing the call straight to the repository given at construction.
 * Nothing is cached, filtered or reordered, so the order is whatever the repository returns.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.repository.IPosLocationRepository;

import java.util.List;

public class PosLocationManager implements IPosLocationManager {

    private final IPosLocationRepository posLocationRepository;

    public PosLocationManager(BasicData basicData, IPosLocationRepository posLocationRepository) {
        this.posLocationRepository = posLocationRepository;
    }

    @Override
    public List<PosLocation> getAllPosLocations() {
        return posLocationRepository.getAllPosLocations();
    }
}
