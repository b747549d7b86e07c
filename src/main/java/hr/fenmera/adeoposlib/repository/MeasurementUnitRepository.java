/*
 * Reads and writes MeasurementUnit rows through the DaoSession: by primary key, by integration id,
 * all at once, and by insert-or-replace.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.MeasurementUnit;
import hr.fenmera.adeoposlib.dao.generated.MeasurementUnitDao;

import java.util.List;

public class MeasurementUnitRepository implements IMeasurementUnitRepository {

    private final DaoSession daoSession;

    public MeasurementUnitRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public MeasurementUnit find(long id) {
        // Returns null when no row has the id.
        return daoSession.getMeasurementUnitDao().load(id);
    }

    @Override
    public MeasurementUnit find(String integrationId) {
        // unique() throws if two units share the integration id; no match gives null.
        return daoSession.getMeasurementUnitDao().queryBuilder().where(
                MeasurementUnitDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    @Override
    public List<MeasurementUnit> getAllMeasurementUnits() {
        // loadAll applies no ORDER BY, so the list is in database order.
        return daoSession.getMeasurementUnitDao().loadAll();
    }

    @Override
    public MeasurementUnit saveOrUpdate(MeasurementUnit measurementUnit) {
        // Replaces the row with the same primary key and returns the same object.
        daoSession.getMeasurementUnitDao().insertOrReplace(measurementUnit);
        return measurementUnit;
    }
}
