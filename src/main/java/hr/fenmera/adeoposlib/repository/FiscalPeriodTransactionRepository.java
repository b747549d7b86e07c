/*
 * Queries and stores FiscalPeriodTransaction rows. Lookups go by primary key, by fiscal period, or
 * through a filter whose set fields become ANDed conditions, and every list is ordered by
 * DateTime. Writes are insert-or-replace, either for one row or for a list in one transaction.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransaction;
import hr.fenmera.adeoposlib.dao.generated.FiscalPeriodTransactionDao;
import hr.fenmera.adeoposlib.repository.filter.FiscalPeriodTransactionFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FiscalPeriodTransactionRepository implements IFiscalPeriodTransactionRepository {

    private final DaoSession daoSession;

    public FiscalPeriodTransactionRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public FiscalPeriodTransaction find(Long id) {
        return daoSession.getFiscalPeriodTransactionDao().load(id);
    }

    @Override
    public List<FiscalPeriodTransaction> findByFiscalPeriodId(long fiscalPeriodId) {
        // Oldest first, so a period's transactions come back in the order they happened.
        return daoSession.getFiscalPeriodTransactionDao().queryBuilder().where(
                FiscalPeriodTransactionDao.Properties.FiscalPeriodId.eq(fiscalPeriodId)
        ).orderAsc(FiscalPeriodTransactionDao.Properties.DateTime).list();
    }

    /**
     * Sorted by DateTime; a null limit returns every match.
     */
    @Override
    public List<FiscalPeriodTransaction> find(FiscalPeriodTransactionFilter filter, Integer limit, boolean orderByDescending) {
        // Order and limit can be set before the conditions because greenDAO turns the builder into
        // SQL only when list() runs.
        QueryBuilder<FiscalPeriodTransaction> builder = daoSession.getFiscalPeriodTransactionDao().queryBuilder();
        if (orderByDescending) {
            builder.orderDesc(FiscalPeriodTransactionDao.Properties.DateTime);
        } else {
            builder.orderAsc(FiscalPeriodTransactionDao.Properties.DateTime);
        }
        if (limit != null) {
            builder.limit(limit);
        }

        List<WhereCondition> conditions = new ArrayList<>();
        // A null filter fails here. A filter with no field set gives every row, cut only by limit.
        if (filter.getDateTime() != null) {
            // The whole calendar day of the given time: [midnight, next midnight).
            Calendar day = Calendar.getInstance();
            // Calendar.getInstance uses the default time zone, so the bounds are local midnights;
            // a time of 15:42 gives a start of 00:00 that same day.
            day.setTime(filter.getDateTime());
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            conditions.add(FiscalPeriodTransactionDao.Properties.DateTime.ge(day.getTime()));
            // add rolls over month and year ends and keeps wall-clock time on 23- or 25-hour days,
            // so the end bound is the next local midnight, not the start plus 24 hours.
            day.add(Calendar.DAY_OF_MONTH, 1);
            conditions.add(FiscalPeriodTransactionDao.Properties.DateTime.lt(day.getTime()));
        }
        // The operation is matched exactly; when a date is also given, both must hold.
        if (filter.getOperation() != null) {
            conditions.add(FiscalPeriodTransactionDao.Properties.Operation.eq(filter.getOperation()));
        }
        return Conditions.where(builder, conditions).list();
    }

    @Override
    public FiscalPeriodTransaction saveOrUpdate(FiscalPeriodTransaction fiscalPeriodTransaction) {
        daoSession.getFiscalPeriodTransactionDao().insertOrReplace(fiscalPeriodTransaction);
        return fiscalPeriodTransaction;
    }

    @Override
    public void saveAll(List<FiscalPeriodTransaction> fiscalPeriodTransactions) {
        daoSession.getFiscalPeriodTransactionDao().insertOrReplaceInTx(fiscalPeriodTransactions);
    }
}
