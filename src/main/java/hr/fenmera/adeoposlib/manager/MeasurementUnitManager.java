/*
 * Hands the request for all measurement units straight to the repository given at construction.
 * The result is not cached or reordered, so every call reads from the repository again.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;
import hr.fenmera.adeoposlib.repository.IMeasurementUnitRepository;

import java.util.List;

public class MeasurementUnitManager implements IMeasurementUnitManager {

    private final IMeasurementUnitRepository measurementUnitRepository;

    public MeasurementUnitManager(IMeasurementUnitRepository measurementUnitRepository) {
        this.measurementUnitRepository = measurementUnitRepository;
    }

    @Override
    public List<MeasurementUnit> getAllMeasurementUnits() {
        return measurementUnitRepository.getAllMeasurementUnits();
    }
}
