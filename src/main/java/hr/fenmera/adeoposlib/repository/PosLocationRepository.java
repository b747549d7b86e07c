/*
 * Gives read access to POS locations through the greenDAO session; its one query returns every
 * location sorted on DateTime.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.PosLocation;
import hr.fenmera.adeoposlib.dao.generated.PosLocationDao;

import java.util.List;

public class PosLocationRepository implements IPosLocationRepository {

    private final DaoSession daoSession;

    public PosLocationRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Newest first.
     */
    @Override
    public List<PosLocation> getAllPosLocations() {
        // SQLite sorts NULL below any value, so locations without a DateTime come last in this
        // descending order.
        return daoSession.getPosLocationDao().queryBuilder()
                .orderDesc(PosLocationDao.Properties.DateTime).list();
    }
}
