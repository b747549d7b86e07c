/*
 * Stores KdsConnectionInfo rows in bulk and reads back those flagged active, through the
 * DaoSession's KdsConnectionInfoDao.
 */
package hr.fenmera.adeoposlib.repository;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfo;
import hr.fenmera.adeoposlib.dao.generated.KdsConnectionInfoDao;

import java.util.List;

public class KdsConnectionInfoRepository implements IKdsConnectionInfoRepository {

    private final DaoSession daoSession;

    public KdsConnectionInfoRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public void saveAll(List<KdsConnectionInfo> kdsConnectionInfos) {
        // Writes the whole list in one transaction; rows with an existing key are replaced.
        daoSession.getKdsConnectionInfoDao().insertOrReplaceInTx(kdsConnectionInfos);
    }

    @Override
    public List<KdsConnectionInfo> getActiveKdsConnectionInfos() {
        // Rows whose IsActive is false or null stay in the table but are never returned. The list
        // comes back in database order.
        return daoSession.getKdsConnectionInfoDao().queryBuilder().where(
                KdsConnectionInfoDao.Properties.IsActive.eq(true)
        ).list();
    }
}
