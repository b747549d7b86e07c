/*
 * MeasurementUnit persistence: lookup by id or integration id, the full list, and a single save.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;

import java.util.List;

public interface IMeasurementUnitRepository {
    MeasurementUnit find(long id);
    MeasurementUnit find(String integrationId);
    List<MeasurementUnit> getAllMeasurementUnits();
    MeasurementUnit saveOrUpdate(MeasurementUnit measurementUnit);
}
