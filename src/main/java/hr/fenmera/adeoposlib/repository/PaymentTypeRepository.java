/*
 * Reads and writes payment types through the greenDAO session given at construction. The filter
 * query turns each set filter field into one WhereCondition, collects them in a list, hands the
 * list and the builder to Conditions.where, and copies the result into a new ArrayList.
 * getAllPaymentTypes copies its result the same way, so callers may change the returned lists. The
 * lookup by integration id and saveAll work on the same table.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PaymentTypeDao;
import hr.fenmera.adeoposlib.repository.filter.PaymentTypeFilter;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeRepository implements IPaymentTypeRepository {

    private final DaoSession daoSession;

    public PaymentTypeRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public List<PaymentType> getAllPaymentTypes() {
        return new ArrayList<>(daoSession.getPaymentTypeDao().loadAll());
    }

    /**
     * With both a parent and an integration id set, a type matching either is returned, so the
     * parent comes back together with its children.
     */
    @Override
    public List<PaymentType> find(PaymentTypeFilter filter) {
        // The builder is created before the conditions because builder.or needs it to join the
        // parent and integration id conditions.
        QueryBuilder<PaymentType> builder = daoSession.getPaymentTypeDao().queryBuilder();
        List<WhereCondition> conditions = new ArrayList<>();
        if (filter.getActive() != null) {
            conditions.add(PaymentTypeDao.Properties.IsActive.eq(filter.getActive()));
        }
        if (filter.isCheckIsPaymentTypeCash()) {
            // AL/ME: a type must say whether it is a cash type, the receipt checks read the flag.
            conditions.add(PaymentTypeDao.Properties.IsMeCashPaymentType.isNotNull());
        }
        if (filter.getParentIntegrationId() != null && filter.getIntegrationId() != null) {
            conditions.add(builder.or(
                    PaymentTypeDao.Properties.ParentIntegrationId.eq(filter.getParentIntegrationId()),
                    PaymentTypeDao.Properties.IntegrationId.eq(filter.getIntegrationId())));
        } else if (filter.getParentIntegrationId() != null) {
            conditions.add(PaymentTypeDao.Properties.ParentIntegrationId.eq(filter.getParentIntegrationId()));
        } else if (filter.getIntegrationId() != null) {
            conditions.add(PaymentTypeDao.Properties.IntegrationId.eq(filter.getIntegrationId()));
        }
        // Both exclusions can apply at once. As SQL comparisons, notEq and notIn also drop rows
        // whose IntegrationId is NULL, since a comparison with NULL is never true.
        if (filter.getExcludeIntegrationId() != null) {
            conditions.add(PaymentTypeDao.Properties.IntegrationId.notEq(filter.getExcludeIntegrationId()));
        }
        // An empty collection is treated like null and adds no condition.
        if (filter.getExcludeIntegrationIds() != null && !filter.getExcludeIntegrationIds().isEmpty()) {
            conditions.add(PaymentTypeDao.Properties.IntegrationId.notIn(filter.getExcludeIntegrationIds()));
        }
        return new ArrayList<>(Conditions.where(builder, conditions).list());
    }

    @Override
    public PaymentType find(String integrationId) {
        // unique returns null when no row matches and throws DaoException when more than one row
        // does, so this lookup relies on integration ids being unique.
        return daoSession.getPaymentTypeDao().queryBuilder().where(
                PaymentTypeDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    @Override
    public void saveAll(List<PaymentType> paymentTypes) {
        // insertOrReplaceInTx writes the whole list in one transaction and replaces rows that
        // share a primary key.
        daoSession.getPaymentTypeDao().insertOrReplaceInTx(paymentTypes);
    }
}
