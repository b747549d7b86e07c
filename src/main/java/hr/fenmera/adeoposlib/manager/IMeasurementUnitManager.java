/*
 * A single read of every unit, with no filtering and no lookup by id.
 */
package hr.fenmera.adeoposlib.manager;

import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;

import java.util.List;

/**
 * Measurement units of the resources.
 */
public interface IMeasurementUnitManager {

    List<MeasurementUnit> getAllMeasurementUnits();
}
