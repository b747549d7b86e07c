/*
 * Reads receipt states from the greenDAO session by integration id, by name through a filter, or
 * all at once. The filter query builds a list of conditions from the set fields and passes it with
 * a fresh builder to Conditions.where.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.dao.generated.ReceiptStateDao;
import hr.fenmera.adeoposlib.repository.filter.ReceiptStateFilter;

import java.util.ArrayList;
import java.util.List;

public class ReceiptStateRepository implements IReceiptStateRepository {

    private final DaoSession daoSession;

    public ReceiptStateRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public List<ReceiptState> getAllReceiptStates() {
        return daoSession.getReceiptStateDao().loadAll();
    }

    @Override
    public ReceiptState find(String integrationId) {
        // unique gives null when nothing matches and throws DaoException when several states share
        // the id.
        return daoSession.getReceiptStateDao().queryBuilder().where(
                ReceiptStateDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    @Override
    public List<ReceiptState> find(ReceiptStateFilter filter) {
        List<WhereCondition> conditions = new ArrayList<>();
        // The name must match exactly; a null name adds no condition.
        if (filter.getName() != null) {
            conditions.add(ReceiptStateDao.Properties.Name.eq(filter.getName()));
        }
        // No order is set, so rows come back in whatever order SQLite returns them.
        return Conditions.where(daoSession.getReceiptStateDao().queryBuilder(), conditions).list();
    }
}
