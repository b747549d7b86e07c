/*
 * Persists Partner rows and the PartnerIdentificationType rows that describe partner
 * identification. Filter queries build a list of ANDed where conditions and pass it to
 * Conditions.where. A single save also sets the partner's sync flag, which getPartnersForSync
 * later selects on. deactivateOrDelete checks the Receipt table before choosing between
 * deactivation and deletion.
 */
package hr.fenmera.adeoposlib.repository;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.Partner;
import hr.fenmera.adeoposlib.dao.generated.PartnerDao;
import hr.fenmera.adeoposlib.dao.generated.PartnerIdentificationType;
import hr.fenmera.adeoposlib.dao.generated.PartnerIdentificationTypeDao;
import hr.fenmera.adeoposlib.dao.generated.ReceiptDao;
import hr.fenmera.adeoposlib.repository.filter.PartnerFilter;
import hr.fenmera.adeoposlib.repository.filter.PartnerIdentificationTypeFilter;

import java.util.ArrayList;
import java.util.List;

public class PartnerRepository implements IPartnerRepository {

    private final DaoSession daoSession;

    public PartnerRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public Partner find(String integrationId) {
        // unique() throws if two partners share the integration id; no match gives null.
        return daoSession.getPartnerDao().queryBuilder().where(
                PartnerDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
    }

    /**
     * A null id (a receipt without a partner) gives null.
     */
    @Override
    public Partner find(Long id) {
        return daoSession.getPartnerDao().load(id);
    }

    @Override
    public List<Partner> find(PartnerFilter filter) {
        // A filter with no field set returns every partner, in database order.
        return Conditions.where(daoSession.getPartnerDao().queryBuilder(), assembleConditions(filter)).list();
    }

    @Override
    public List<Partner> find(PartnerFilter filter, int limit, ResultOrder resultOrder) {
        QueryBuilder<Partner> builder = Conditions.where(daoSession.getPartnerDao().queryBuilder(), assembleConditions(filter));
        // A null ResultOrder leaves the rows in database order.
        if (resultOrder != null) {
            resultOrder.applyTo(builder);
        }
        // The limit is required here, unlike in find(filter).
        return builder.limit(limit).list();
    }

    @Override
    public Partner saveOrUpdate(Partner partner, boolean syncRequired) {
        // The flag is written onto the caller's own object before saving, so the caller sees it
        // too.
        partner.setSyncRequired(syncRequired);
        // Replaces by primary key; a partner without an id gets a new row, and greenDAO sets its
        // id.
        daoSession.getPartnerDao().insertOrReplace(partner);
        return partner;
    }

    @Override
    public void saveAll(List<Partner> partners) {
        // Keeps each partner's own sync flag and writes the list in one transaction.
        daoSession.getPartnerDao().insertOrReplaceInTx(partners);
    }

    @Override
    public void delete(Partner partner) {
        // Removes the row by the partner's key whether or not any receipt names it;
        // deactivateOrDelete checks that first.
        daoSession.getPartnerDao().delete(partner);
    }

    /**
     * A partner named on a receipt is kept for that receipt and only made inactive (and queued
     * for sync); one never used is deleted.
     */
    @Override
    public void deactivateOrDelete(Partner partner) {
        // count() runs a COUNT query over receipts with this PartnerId, so no receipt rows are
        // loaded.
        long receipts = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.PartnerId.eq(partner.getId())
        ).count();
        if (receipts > 0) {
            partner.setIsActive(false);
            // Goes through saveOrUpdate so the sync flag is set the same way as for other edits.
            saveOrUpdate(partner, true);
        } else {
            delete(partner);
        }
    }

    /**
     * Up to count partners whose sync flag equals the given value.
     */
    @Override
    public List<Partner> getPartnersForSync(int count, boolean syncRequired) {
        // There is no ORDER BY, so when more partners match than count, which ones fill the batch
        // is up to the database.
        return daoSession.getPartnerDao().queryBuilder().where(
                PartnerDao.Properties.SyncRequired.eq(syncRequired)
        ).limit(count).list();
    }

    /**
     * Sorted by the types' own order.
     */
    @Override
    public List<PartnerIdentificationType> getPartnerIdentificationTypes(PartnerIdentificationTypeFilter filter) {
        List<WhereCondition> conditions = new ArrayList<>();
        // Null or empty types add no condition. The cast passes the array's elements as the IN
        // values rather than the array as one value.
        if (filter.getPartnerTypes() != null && filter.getPartnerTypes().length > 0) {
            conditions.add(PartnerIdentificationTypeDao.Properties.PartnerType.in((Object[]) filter.getPartnerTypes()));
        }
        // Each non-null field below adds an equality, and a filter with nothing set returns every
        // type.
        if (filter.getCountryIntegrationId() != null) {
            conditions.add(PartnerIdentificationTypeDao.Properties.CountryIntegrationId.eq(filter.getCountryIntegrationId()));
        }
        if (filter.getRsCode() != null) {
            conditions.add(PartnerIdentificationTypeDao.Properties.RsCode.eq(filter.getRsCode()));
        }
        if (filter.getIntegrationId() != null) {
            conditions.add(PartnerIdentificationTypeDao.Properties.IntegrationId.eq(filter.getIntegrationId()));
        }
        return Conditions.where(daoSession.getPartnerIdentificationTypeDao().queryBuilder(), conditions)
                .orderAsc(PartnerIdentificationTypeDao.Properties.Order).list();
    }

    @Override
    public PartnerIdentificationType getPartnerIdentificationType(Long id) {
        return daoSession.getPartnerIdentificationTypeDao().load(id);
    }

    /**
     * An unknown or null integration id gives null.
     */
    @Override
    public PartnerIdentificationType getPartnerIdentificationType(String integrationId) {
        // limit(1) keeps unique() from throwing when several types share the integration id.
        return daoSession.getPartnerIdentificationTypeDao().queryBuilder().where(
                PartnerIdentificationTypeDao.Properties.IntegrationId.eq(integrationId)
        ).limit(1).unique();
    }

    @Override
    public void saveAllPartnerIdentificationTypes(List<PartnerIdentificationType> identificationTypes) {
        // Replaces by primary key, all in one transaction.
        daoSession.getPartnerIdentificationTypeDao().insertOrReplaceInTx(identificationTypes);
    }

    /**
     * The like fields match anywhere in the column (SQLite LIKE ignores ASCII case).
     */
    private List<WhereCondition> assembleConditions(PartnerFilter filter) {
        // Only non-null fields add a condition, and the conditions are later ANDed.
        List<WhereCondition> conditions = new ArrayList<>();
        if (filter.getIsActive() != null) {
            conditions.add(PartnerDao.Properties.IsActive.eq(filter.getIsActive()));
        }
        if (filter.getLikePartnerName() != null) {
            // A % or _ in the typed text also acts as a wildcard; "ana" matches "Banana" and
            // "ANALYST".
            conditions.add(PartnerDao.Properties.PartnerName.like("%" + filter.getLikePartnerName() + "%"));
        }
        if (filter.getLikePartnerIdentificationNumber() != null) {
            conditions.add(PartnerDao.Properties.IdentificationNumber.like("%" + filter.getLikePartnerIdentificationNumber() + "%"));
        }
        return conditions;
    }
}
