/*
 * Stores, finds, counts and deletes receipts with their items and payments through a greenDAO
 * session. Single-parameter queries are built once in the constructor and reused through
 * forCurrentThread. Filter-based lookups build a fresh QueryBuilder whose AND-ed conditions come
 * from assembleConditions. Lookups by id or integration id, and the limit-based filtered list,
 * reload each receipt's item list and attach each item's resource before returning. Full saves and
 * deletes run inside a session transaction through the two inner classes, which write or remove
 * the receipt head, its items by ReceiptId and its payments by ReceiptIntegrationId.
 */
package hr.fenmera.adeoposlib.repository;

import android.database.SQLException;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentDao;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptDao;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItem;
import hr.fenmera.adeoposlib.dao.generated.ReceiptItemDao;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.repository.filter.QueryOrder;
import hr.fenmera.adeoposlib.repository.filter.ReceiptFilter;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class ReceiptRepository implements IReceiptRepository{
    /**
     * TAG used for logging purposes.
     */
    public static final String TAG = "ReceiptRepository";

    /**
     * Reusable single-parameter queries. Each is built with eq(null), so the value becomes
     * parameter 0. Callers set it on the per-thread copy from forCurrentThread before running the
     * query.
     */
    private final Query<Receipt> receiptIdQuery;
    private final Query<Receipt> canceledByReceiptIdQuery;
    private final Query<Receipt> correctedByReceiptIdQuery;
    private final Query<Receipt> referencedByReceiptIdQuery;
    /**
     * Counts every receipt row, with no condition.
     */
    private final CountQuery<Receipt> countQuery;
    /**
     * Bulk deletes keyed by parameter 0. Payments are tied to a receipt by its integration id,
     * items by its numeric id.
     */
    private final DeleteQuery<Payment> deletePaymentsForReceiptIntegrationId;
    private final DeleteQuery<ReceiptItem> deleteItemsForReceiptId;

    /**
     * Source of every DAO used here and of the transactions used by full save and delete.
     */
    private final DaoSession daoSession;

    /**
     * Builds all reusable queries once, so the session must already be usable here; later calls
     * only bind parameter 0 and run them.
     */
    public ReceiptRepository(DaoSession daoSession) {
        this.daoSession = daoSession;

        countQuery = daoSession.getReceiptDao().queryBuilder().buildCount();

        receiptIdQuery = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.Id.eq(null)
        ).build();

        canceledByReceiptIdQuery = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.CanceledByReceiptId.eq(null)
        ).build();

        correctedByReceiptIdQuery = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.CorrectedByReceiptId.eq(null)
        ).build();

        referencedByReceiptIdQuery = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.ReferencedByReceiptId.eq(null)
        ).build();

        deletePaymentsForReceiptIntegrationId = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ReceiptIntegrationId.eq(null)
        ).buildDelete();

        deleteItemsForReceiptId = daoSession.getReceiptItemDao().queryBuilder().where(
                ReceiptItemDao.Properties.ReceiptId.eq(null)
        ).buildDelete();
    }

    /**
     * Returns null when no row has this id. A found receipt has its item list reloaded and each
     * item's resource attached.
     */
    @Override
    public Receipt find(long id) {
        // forCurrentThread gives this thread its own query instance, so binding the parameter does
        // not disturb an instance bound on another thread.
        Query<Receipt> query = receiptIdQuery.forCurrentThread();
        query.setParameter(0, id);

        Receipt receipt = query.unique();
        warmUpRelatedEntities(receipt);

        return receipt;
    }

    /**
     * Uses unique(), which throws in greenDAO if several receipts share this canceling id;
     * findReceiptsByCanceledByReceiptId returns all of them instead. Items are not reloaded here.
     */
    @Override
    public Receipt findByCanceledByReceiptId(long canceledByReceiptId) {
        Query<Receipt> query = canceledByReceiptIdQuery.forCurrentThread();
        query.setParameter(0, canceledByReceiptId);

        Receipt receipt = query.unique();
        return  receipt;
    }

    /**
     * Same query as findByCanceledByReceiptId but returns every match; an empty list when none
     * match.
     */
    @Override
    public List<Receipt> findReceiptsByCanceledByReceiptId(long canceledByReceiptId) {
        Query<Receipt> query = canceledByReceiptIdQuery.forCurrentThread();
        query.setParameter(0, canceledByReceiptId);

        List<Receipt> receipts = query.list();
        return  receipts;
    }

    /**
     * unique() returns null for no match and throws for several; items and resources are left as
     * loaded by the DAO.
     */
    @Override
    public Receipt findByCorrectedByReceiptId(long correctedByReceiptId) {
        Query<Receipt> query = correctedByReceiptIdQuery.forCurrentThread();
        query.setParameter(0, correctedByReceiptId);

        Receipt correctionReceipt = query.unique();
        return  correctionReceipt;
    }

    /**
     * Same pattern as findByCorrectedByReceiptId, on the ReferencedByReceiptId column.
     */
    @Override
    public Receipt findByReferencedByReceiptId(long referencedByReceiptId) {
        Query<Receipt> query = referencedByReceiptIdQuery.forCurrentThread();
        query.setParameter(0, referencedByReceiptId);

        Receipt correctionReceipt = query.unique();
        return  correctionReceipt;
    }

    /**
     * Builds its query on each call. Returns null when no receipt has this integration id;
     * otherwise the receipt's items are reloaded as in find(long).
     */
    @Override
    public Receipt find(String integrationId) {
        Receipt receipt = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.IntegrationId.eq(integrationId)
        ).unique();
        warmUpRelatedEntities(receipt);

        return receipt;
    }

    /**
     * No limit, sorted ascending by DateTime, with items reloaded.
     */
    @Override
    public List<Receipt> find(ReceiptFilter receiptFilter) {
        return find(receiptFilter, null, false);
    }

    /**
     * Sorts only by DateTime. A null limit returns every matching row.
     */
    @Override
    public List<Receipt> find(ReceiptFilter receiptFilter, Integer limit, boolean orderByDescending) {
        QueryBuilder<Receipt> queryBuilder = daoSession.getReceiptDao().queryBuilder();

        if (orderByDescending) {
            queryBuilder = queryBuilder.orderDesc(ReceiptDao.Properties.DateTime);
        } else {
            queryBuilder = queryBuilder.orderAsc(ReceiptDao.Properties.DateTime);
        }

        if (limit != null) {
            queryBuilder.limit(limit);
        }

        // greenDAO's where(first, more...) joins all conditions with AND. An empty list adds no
        // WHERE clause, so every receipt is returned. Example: a filter with PosUserId and a start
        // time gives two conditions; the first is removed and the one left goes into a one-element
        // array.
        ArrayList<WhereCondition> whereConditions = assembleConditions(receiptFilter);

        if (whereConditions.size() == 1) {
            queryBuilder.where(whereConditions.get(0));
        } else if (whereConditions.size() > 0) {
            WhereCondition firstWhereCondition = whereConditions.remove(0);
            WhereCondition moreWhereConditions[] = new WhereCondition[whereConditions.size()];
            whereConditions.toArray(moreWhereConditions);

            queryBuilder.where(firstWhereCondition, moreWhereConditions);
        }

        List<Receipt> receiptList = queryBuilder.list();
        // Each returned receipt costs one item-list query plus one loadDeep per item that has a
        // resource id.
        warmUpRelatedEntities(receiptList);

        return receiptList;
    }

    /**
     * Unlike the limit-only overload, this always applies limit and offset and does not reload
     * items or resources. Sort orders are added in the given sequence, so the first QueryOrder is
     * the main sort and later ones break ties. With none, row order is left to the database.
     */
    @Override
    public List<Receipt> find(ReceiptFilter filter, int offset, int limit, QueryOrder ...orderBy) {
        QueryBuilder<Receipt> builder = daoSession.getReceiptDao().queryBuilder();

        if (orderBy != null && orderBy.length > 0) {
            for (QueryOrder queryOrder : orderBy) {
                if (queryOrder.isDescending()) {
                    builder.orderDesc(queryOrder.getProperty());
                } else {
                    builder.orderAsc(queryOrder.getProperty());
                }
            }
        }

        // Example: offset 20 and limit 10 return rows 21 to 30 of the sorted, filtered result.
        builder.limit(limit).offset(offset);

        ArrayList<WhereCondition> whereConditions = assembleConditions(filter);

        if (whereConditions.size() == 1) {
            builder.where(whereConditions.get(0));
        } else if (whereConditions.size() > 0) {
            WhereCondition firstWhereCondition = whereConditions.remove(0);
            WhereCondition moreWhereConditions[] = new WhereCondition[whereConditions.size()];
            whereConditions.toArray(moreWhereConditions);

            builder.where(firstWhereCondition, moreWhereConditions);
        }

        List<Receipt> receiptList = builder.list();
        return receiptList;
    }

    /**
     * Saving or only updating provided receipt depending on param. If the receipt does not have an Id (SQLite PK) it
     * will be saved, otherwise updated. On a full save of an already saved receipt, its removed items are deleted and
     * its payments are deleted then inserted again.
     *
     * @param receipt to be saved or updated
     * @param syncRequired should we mark the receipt/transaction for sync
     * @param headOnly save only the receipt head, without items and payments
     * @return same instance of Receipt param with up2date Id
     */
    @Override
    public Receipt saveOrUpdate(Receipt receipt, boolean syncRequired, boolean headOnly) {
        Receipt receiptSavedOrUpdated;

        if (headOnly) {
            receiptSavedOrUpdated = saveOrUpdateHeadOnly(receipt, syncRequired);
        } else {
            receiptSavedOrUpdated = saveOrUpdateFull(receipt, syncRequired);
        }

        return receiptSavedOrUpdated;
    }

    /**
     * Deleting provided receipts from the database.
     *
     * @param receipts to be deleted
     */
    @Override
    public void delete(Receipt ... receipts) {
        // All receipts in one call are deleted in a single transaction, so if any delete throws,
        // greenDAO rolls back the whole call.
        DeleteReceiptRunnable deleteReceiptRunnable = new DeleteReceiptRunnable(receipts);
        daoSession.runInTx(deleteReceiptRunnable);
    }

    @Override
    public int count() {
        // The long count from the database is narrowed to int.
        return (int) countQuery.forCurrentThread().count();
    }

    /**
     * A null filter, or one that yields no conditions, counts every receipt, the same as count().
     * The condition joining matches find.
     */
    @Override
    public int count(ReceiptFilter filter) {
        QueryBuilder<Receipt> builder = daoSession.getReceiptDao().queryBuilder();

        if (filter != null) {
            ArrayList<WhereCondition> whereConditions = assembleConditions(filter);

            if (whereConditions.size() > 0) {
                if (whereConditions.size() == 1) {
                    builder.where(whereConditions.get(0));
                } else {
                    WhereCondition firstWhereCondition = whereConditions.remove(0);
                    WhereCondition moreWhereConditions[] = new WhereCondition[whereConditions.size()];
                    whereConditions.toArray(moreWhereConditions);

                    builder.where(firstWhereCondition, moreWhereConditions);
                }
            }
        }

        return  (int) builder.buildCount().count();
    }

    /**
     * Each counter below builds a fresh count query on one foreign-key column of items or
     * receipts. A result of 0 means no row references the id.
     */
    @Override
    public long countReceiptItemsWithResource(long resourceId) {
        QueryBuilder<ReceiptItem> builder = daoSession.getReceiptItemDao().queryBuilder();
        builder.where(
               ReceiptItemDao.Properties.ResourceId.eq(resourceId)
        );

        return builder.buildCount().count();
    }

    @Override
    public long countReceiptItemsWithMeasurementUnit(long unitId) {
        QueryBuilder<ReceiptItem> builder = daoSession.getReceiptItemDao().queryBuilder();
        builder.where(
                ReceiptItemDao.Properties.ResourceMeasurementUnitId.eq(unitId)
        );

        return builder.buildCount().count();
    }

    @Override
    public long countReceiptItemsWithVatTax(long vatTaxId) {
        QueryBuilder<ReceiptItem> builder = daoSession.getReceiptItemDao().queryBuilder();
        builder.where(
                ReceiptItemDao.Properties.ResourceVatTaxId.eq(vatTaxId)
        );

        return builder.buildCount().count();
    }

    @Override
    public long countReceiptItemsWithConsumptionTax(long consumptionTaxId) {
        QueryBuilder<ReceiptItem> builder = daoSession.getReceiptItemDao().queryBuilder();
        builder.where(
                ReceiptItemDao.Properties.ResourceConsumptionTaxId.eq(consumptionTaxId)
        );

        return builder.buildCount().count();
    }

    @Override
    public long countReceiptItemsWithOtherTax(long otherTaxId) {
        QueryBuilder<ReceiptItem> builder = daoSession.getReceiptItemDao().queryBuilder();
        builder.where(
                ReceiptItemDao.Properties.ResourceOtherTaxId.eq(otherTaxId)
        );

        return builder.buildCount().count();
    }

    @Override
    public long countReceiptsWithPaymentType(long paymentTypeId) {
        QueryBuilder<Receipt> builder = daoSession.getReceiptDao().queryBuilder();
        builder.where(
                ReceiptDao.Properties.PaymentTypeId.eq(paymentTypeId)
        );

        return builder.buildCount().count();
    }

    /**
     * Counts receipt items whose Taxes field contains the given identifier.
     *
     * @param identifier of the tax
     * @return number of matching receipt items
     */
    @Override
    public long countReceiptItemsWithTaxInTaxesField(String identifier) {
        // Matches when the identifier appears anywhere within an item's Taxes text, not only as
        // the whole value.
        QueryBuilder<ReceiptItem> builder = daoSession.getReceiptItemDao().queryBuilder();
        builder.where(
                ReceiptItemDao.Properties.Taxes.like("%"+ identifier + "%")
        );

        return builder.buildCount().count();
    }

    /**
     * By receipt id, find Receipt instance and update fields SyncRequired and SyncPaymentsRequired with provided values.
     *
     * @param receiptId id of receipt that is up for update
     * @param syncRequired flag to be updated
     * @param syncPaymentsRequired payments sync flag to be updated
     */
    @Override
    public void updateReceiptSyncFlag(long receiptId, boolean syncRequired, boolean syncPaymentsRequired) {
        // find also reloads items and resources, but only the receipt row is written back below.
        Receipt foundReceipt = find(receiptId);
        foundReceipt.setSyncRequired(syncRequired);
        foundReceipt.setSyncPaymentsRequired(syncPaymentsRequired);

        // update writes the receipt row alone; its items and payments stay as stored.
        daoSession.getReceiptDao().update(foundReceipt);
    }

    /**
     * Finds and returns the receipt of the current year with the highest
     * {@link Receipt#getReceiptOrder()} value.
     *
     * @return last created receipt
     */
    @Override
    public Receipt findLastCurrentYearReceiptWithOrderNumber() {
        // Keeps receipts with DateTime on or after the current year start from DateTimeUtil and a
        // non-null ReceiptOrder. It sorts them by ReceiptOrder descending and takes the first row.
        // Null when the year has none.
        List<Receipt> receiptList = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.DateTime.ge(DateTimeUtil.getCurrentYearStart()),
                ReceiptDao.Properties.ReceiptOrder.isNotNull()
        )
        .orderDesc(ReceiptDao.Properties.ReceiptOrder)
        .limit(1)
        .list();

        return !receiptList.isEmpty() ? receiptList.get(0) : null;
    }

    /**
     * Finds and returns the receipt of the current month with the highest
     * {@link Receipt#getReceiptOrder()} value.
     *
     * @return last created receipt of the current month
     */
    @Override
    public Receipt findLastCurrentMonthReceiptWithOrderNumber() {
        // Same as the yearly lookup, but the lower bound is the current month start.
        List<Receipt> receiptList = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.DateTime.ge(DateTimeUtil.getCurrentMonthStart()),
                ReceiptDao.Properties.ReceiptOrder.isNotNull()
        )
        .orderDesc(ReceiptDao.Properties.ReceiptOrder)
        .limit(1)
        .list();

        return !receiptList.isEmpty() ? receiptList.get(0) : null;
    }

    @Override
    public Receipt findLastReceiptWithOrderNumber() {
        // Picks the latest receipt by DateTime, not the highest ReceiptOrder, among receipts that
        // have an order number. Null when none have one.
        List<Receipt> receiptList = daoSession.getReceiptDao().queryBuilder().where(
                ReceiptDao.Properties.ReceiptOrder.isNotNull()
        )
        .orderDesc(ReceiptDao.Properties.DateTime)
        .limit(1)
        .list();

        return !receiptList.isEmpty() ? receiptList.get(0) : null;
    }

    /**
     * Find and return the last receipt that was used with myPOS external payment processor app
     */
    @Override
    public Receipt findLastReceiptWithMyPosTx() {
        // The newest payment is taken as the one with the highest Id among the three listed object
        // types. Its receipt is then loaded by integration id through find(String), which can
        // still return null if no receipt carries that id.
        List<Payment> foundMyPosPayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_MYPOS_INTEGRATED_PAYMENT_V1",
                        "POS_SCHEMA_MYPOS_INTEGRATED_REFUND_V1",
                        "POS_SCHEMA_MYPOS_INTEGRATED_VOID_V1"
                )
        )
        .orderDesc(PaymentDao.Properties.Id)
        .limit(1)
        .list();


        return !foundMyPosPayments.isEmpty() ? find(foundMyPosPayments.get(0).getReceiptIntegrationId()) : null;
    }

    /**
     * Find and return the last receipt that was used with Zenrivel external payment processor app
     */
    @Override
    public Receipt findLastReceiptWithZenrivelTx() {
        // Same lookup as above, over this method's three object types.
        List<Payment> foundZenrivelPayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_ZENRIVEL_INTEGRATED_PAYMENT_V1",
                        "POS_SCHEMA_ZENRIVEL_INTEGRATED_REFUND_V1",
                        "POS_SCHEMA_ZENRIVEL_INTEGRATED_VOID_V1"
                )
        )
        .orderDesc(PaymentDao.Properties.Id)
        .limit(1)
        .list();


        return !foundZenrivelPayments.isEmpty() ? find(foundZenrivelPayments.get(0).getReceiptIntegrationId()) : null;
    }

    /**
     * Find and return the last receipt that was used with Unibridge payment processor app
     */
    @Override
    public Receipt findLastReceiptWithUnibridgeTx() {
        // Same highest-payment-Id lookup, then find(String) on that payment's receipt integration
        // id.
        List<Payment> foundUnibridgePayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_UNIBRIDGE_PAYMENT_V1",
                        "POS_SCHEMA_UNIBRIDGE_REFUND_V1",
                        "POS_SCHEMA_UNIBRIDGE_VOID_V1"
                )
        )
        .orderDesc(PaymentDao.Properties.Id)
        .limit(1)
        .list();


        return !foundUnibridgePayments.isEmpty() ? find(foundUnibridgePayments.get(0).getReceiptIntegrationId()) : null;
    }

    /**
     * Find and return the last receipt that was used with Payten payment processor app
     */
    @Override
    public Receipt findLastReceiptWithPaytenTx() {
        // Same pattern; null when no payment has one of these object types.
        List<Payment> foundPaytenPayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_PAYTEN_SALE_V1",
                        "POS_SCHEMA_PAYTEN_REFUND_V1",
                        "POS_SCHEMA_PAYTEN_VOID_V1"
                )
        )
        .orderDesc(PaymentDao.Properties.Id)
        .limit(1)
        .list();


        return !foundPaytenPayments.isEmpty() ? find(foundPaytenPayments.get(0).getReceiptIntegrationId()) : null;
    }

    /**
     * Find and return the last receipt that was used with Worldline payment processor app
     */
    @Override
    public Receipt findLastReceiptWithWorldlineTx() {
        // Same pattern over the three object types listed here.
        List<Payment> foundWorldlinePayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_WORLDLINE_SALE_V1",
                        "POS_SCHEMA_WORLDLINE_REFUND_V1",
                        "POS_SCHEMA_WORLDLINE_VOID_V1"
                )
        )
        .orderDesc(PaymentDao.Properties.Id)
        .limit(1)
        .list();


        return !foundWorldlinePayments.isEmpty() ? find(foundWorldlinePayments.get(0).getReceiptIntegrationId()) : null;
    }

    /**
     * Find and return the last receipt that was used with Aphrodite payment processor app
     */
    @Override
    public Receipt findLastReceiptWithAphroditeTx() {
        // Same pattern; the returned receipt has its items reloaded by find(String).
        List<Payment> foundAphroditePayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_APHRODITE_SALE_V1",
                        "POS_SCHEMA_APHRODITE_REFUND_V1",
                        "POS_SCHEMA_APHRODITE_VOID_V1"
                )
        )
                .orderDesc(PaymentDao.Properties.Id)
                .limit(1)
                .list();


        return !foundAphroditePayments.isEmpty() ? find(foundAphroditePayments.get(0).getReceiptIntegrationId()) : null;
    }

    /**
     * Find and return the last receipt that was used with SevenPay payment processor app
     */
    @Override
    public Receipt findLastReceiptWithSevenPayTx() {
        // Same pattern over the three object types listed here.
        List<Payment> foundSevenPayPayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_SEVEN_PAY_SALE_V1",
                        "POS_SCHEMA_SEVEN_PAY_REFUND_V1",
                        "POS_SCHEMA_SEVEN_PAY_VOID_V1"
                )
        )
                .orderDesc(PaymentDao.Properties.Id)
                .limit(1)
                .list();


        return !foundSevenPayPayments.isEmpty() ? find(foundSevenPayPayments.get(0).getReceiptIntegrationId()) : null;
    }

    /**
     * Find and return the last receipt that was used with Galmelia payment processor app
     */
    @Override
    public Receipt findLastReceiptWithGalmeliaXPosTx() {
        // Same pattern, but only two object types are matched here.
        List<Payment> foundGalmeliaXPosPayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_X_POS_SALE_V1",
                        "POS_SCHEMA_X_POS_CANCEL_REFUND_V1"
                )
        )
                .orderDesc(PaymentDao.Properties.Id)
                .limit(1)
                .list();


        return !foundGalmeliaXPosPayments.isEmpty() ? find(foundGalmeliaXPosPayments.get(0).getReceiptIntegrationId()) : null;
    }

    /**
     * Find and return the last receipt that was used with Nexi SmartPOS payment processor app
     */
    @Override
    public Receipt findLastReceiptWithNexiSmartPOSTx() {
        // Same pattern; returns null when no matching payment exists.
        List<Payment> foundSmartPosPayments = daoSession.getPaymentDao().queryBuilder().where(
                PaymentDao.Properties.ObjectType.in(
                        "POS_SCHEMA_NEXI_SMART_POS_SALE_V1",
                        "POS_SCHEMA_NEXI_SMART_POS_REFUND_V1",
                        "POS_SCHEMA_NEXI_SMART_POS_VOID_V1"
                )
        )
                .orderDesc(PaymentDao.Properties.Id)
                .limit(1)
                .list();


        return !foundSmartPosPayments.isEmpty() ? find(foundSmartPosPayments.get(0).getReceiptIntegrationId()) : null;
    }

    /* Below are private methods */

    private Resource findResource(Long id) {
        // Items without a resource id yield null, and the caller then leaves the item's resource
        // as it was.
        if (id == null) {
            return null;
        }

        // In greenDAO, loadDeep also loads the resource's to-one relations in the same query.
        return daoSession.getResourceDao().loadDeep(id);
    }

    /**
     * Each filter field that is set adds one condition, and unset (null) fields add nothing. A
     * null filter gives an empty list, which callers treat as no restriction.
     */
    private ArrayList<WhereCondition> assembleConditions(ReceiptFilter filter) {
        ArrayList<WhereCondition> whereConditions = new ArrayList<>();

        if (filter != null) {
            if (filter.getId() != null) {
                whereConditions.add(
                    ReceiptDao.Properties.Id.eq(filter.getId())
                );
            }
            if (filter.getIntegrationId() != null) {
                whereConditions.add(
                    ReceiptDao.Properties.IntegrationId.eq(filter.getIntegrationId())
                );
            }
            // Prefix match: "12" matches order numbers 12, 120 and 1234.
            if (filter.getLikeReceiptNumber() != null) {
                whereConditions.add(
                        ReceiptDao.Properties.ReceiptOrder.like(filter.getLikeReceiptNumber() + "%")
                );
            }
            if (filter.getJir() != null) {
                whereConditions.add(
                        ReceiptDao.Properties.Jir.eq(filter.getJir())
                );
            }
            if (filter.getZk() != null) {
                whereConditions.add(
                        ReceiptDao.Properties.Zk.eq(filter.getZk())
                );
            }
            // The array of state ids is wrapped as a list for the IN condition.
            if (filter.getReceiptStateIds() != null) {
                whereConditions.add(
                    ReceiptDao.Properties.ReceiptStateId.in(Arrays.asList(filter.getReceiptStateIds()))
                );
            }
            if (filter.getPosUserId() != null) {
                whereConditions.add(
                    ReceiptDao.Properties.PosUserId.eq(filter.getPosUserId())
                );
            }
            // An empty payment type list is skipped, so it does not restrict the result.
            if (filter.getPaymentTypeIds() != null && !filter.getPaymentTypeIds().isEmpty()) {
                whereConditions.add(
                    ReceiptDao.Properties.PaymentTypeId.in(filter.getPaymentTypeIds())
                );
            }
            if (filter.getCanceledByReceiptId() != null) {
                whereConditions.add(
                    ReceiptDao.Properties.CanceledByReceiptId.eq(filter.getCanceledByReceiptId())
                );
            }
            // SyncRequired is compared with the text "TRUE" or "FALSE".
            if (filter.isSyncRequired() != null) {
                whereConditions.add(
                    ReceiptDao.Properties.SyncRequired.eq((filter.isSyncRequired()) ? "TRUE" : "FALSE")
                );
            }
            if (filter.getPartnerId() != null) {
                whereConditions.add(
                  ReceiptDao.Properties.PartnerId.eq(filter.getPartnerId())
                );
            }
            // Start is inclusive and end exclusive, so two ranges where one's end equals the next
            // one's start never share a receipt.
            if (filter.getStartDateTimeInclusive() != null) {
                whereConditions.add(
                  ReceiptDao.Properties.DateTime.ge(filter.getStartDateTimeInclusive())
                );
            }
            if (filter.getEndDateTimeExclusive() != null) {
                whereConditions.add(
                  ReceiptDao.Properties.DateTime.lt(filter.getEndDateTimeExclusive())
                );
            }

            if (filter.getOrderLocationId() != null) {
                whereConditions.add(
                    ReceiptDao.Properties.OrderLocationId.eq(filter.getOrderLocationId())
                );
            }

            // Only true adds a condition. False or null do not limit the result to receipts
            // without an order location.
            if (filter.getIsReceiptWithTable() != null && filter.getIsReceiptWithTable()) {
                whereConditions.add(
                    ReceiptDao.Properties.OrderLocationId.isNotNull()
                );
            }

            // Only true restricts to canceled receipts; false or null leave canceled and
            // uncanceled alike.
            if (filter.getIsCanceled() != null && filter.getIsCanceled()) {
                whereConditions.add(
                        ReceiptDao.Properties.CanceledByReceiptId.isNotNull()
                );
            }

            if (filter.getCorrectedByReceiptId() != null) {
                whereConditions.add(
                        ReceiptDao.Properties.CorrectedByReceiptId.eq(filter.getCorrectedByReceiptId())
                );
            }

            // Unlike payment types, a non-null document type list is always added, even when
            // empty.
            if (filter.getDocumentTypes() != null) {
                whereConditions.add(
                        ReceiptDao.Properties.DocumentType.in(filter.getDocumentTypes())
                );
            }

            if (filter.getAdditionalData() != null) {
                whereConditions.add(
                        ReceiptDao.Properties.AdditionalData.eq(filter.getAdditionalData())
                );
            }

            // False keeps only negative totals; true keeps zero and above, so a total of 0.0
            // counts as positive.
            if (filter.getIsPositiveAmount() != null && !filter.getIsPositiveAmount()) {
                whereConditions.add(
                        ReceiptDao.Properties.Total.lt(0.0)
                );
            }

            if (filter.getIsPositiveAmount() != null && filter.getIsPositiveAmount()) {
                whereConditions.add(
                        ReceiptDao.Properties.Total.ge(0.0)
                );
            }
        }

        return whereConditions;
    }

    /**
     * A null list is ignored; each receipt is warmed up on its own.
     */
    private void warmUpRelatedEntities(List<Receipt> receiptList) {
        if (receiptList != null) {
            for (Receipt receipt : receiptList) {
                warmUpRelatedEntities(receipt);
            }
        }
    }

    /**
     * resetReceiptItemList drops the cached to-many list, so the next getReceiptItemList reads the
     * items from the database again instead of returning an earlier copy.
     */
    private void warmUpRelatedEntities(Receipt receipt) {
        if (receipt != null) {
            receipt.resetReceiptItemList();
            List<ReceiptItem> receiptItemList = receipt.getReceiptItemList();

            // One loadDeep per item; an item whose resource is not found keeps whatever resource
            // it already held.
            for (ReceiptItem item : receiptItemList) {
                Resource resource = findResource(item.getResourceId());
                if (resource != null) {
                    item.setResource(resource);
                }
            }
        }
    }

    /**
     * Removes every payment row with this integration id. executeDeleteWithoutDetachingEntities
     * leaves payment objects already held in the session's identity scope in place.
     */
    private void deleteReceiptPaymentsForReceipt(String receiptIntegrationId) {
        DeleteQuery<Payment> deletePaymentsForReceiptReference = deletePaymentsForReceiptIntegrationId.forCurrentThread();
        deletePaymentsForReceiptReference.setParameter(0, receiptIntegrationId);
        deletePaymentsForReceiptReference.executeDeleteWithoutDetachingEntities();
    }

    /**
     * callInTxNoException runs the callable in one transaction, rolls it back if the callable
     * throws, and rethrows as an unchecked exception.
     */
    private Receipt saveOrUpdateFull(Receipt receipt, boolean syncRequired) {
        SaveOrUpdateReceiptCallable saveOrUpdateReceiptRunnable = new SaveOrUpdateReceiptCallable(receipt, syncRequired);
        Receipt savedOrUpdated = daoSession.callInTxNoException(saveOrUpdateReceiptRunnable);

        return savedOrUpdated;
    }

    /**
     * No transaction and no item or payment writes. insertOrReplace inserts when Id is null and
     * otherwise replaces the row with the same Id.
     */
    private Receipt saveOrUpdateHeadOnly(Receipt receipt, boolean syncRequired) {
        receipt.setSyncRequired(syncRequired);
        daoSession.getReceiptDao().insertOrReplace(receipt);
        return receipt;
    }

    /**
     * For each receipt, deletes its items first, then its payments, then the head. Receipts with a
     * null Id were never stored and are skipped.
     */
    private class DeleteReceiptRunnable implements Runnable {
        Receipt[] receipts;

        private DeleteReceiptRunnable(Receipt... receipts) {
            this.receipts = receipts;
        }

        @Override
        public void run() throws SQLException {
            if (receipts != null) {
                for (Receipt receipt : receipts) {
                    if (receipt.getId() != null) {
                        DeleteQuery<ReceiptItem> deleteItemsForReceiptReference = deleteItemsForReceiptId.forCurrentThread();
                        deleteItemsForReceiptReference.setParameter(0, receipt.getId());
                        deleteItemsForReceiptReference.executeDeleteWithoutDetachingEntities();

                        deleteReceiptPaymentsForReceipt(receipt.getIntegrationId());

                        daoSession.getReceiptDao().delete(receipt);
                    }
                }
            }
        }
    }

    /**
     * Full save: finds stored items missing from the receipt and clears stored payments. It then
     * writes the head, deletes the missing items, and writes every item and payment with links
     * back to the receipt.
     */
    private class SaveOrUpdateReceiptCallable implements Callable<Receipt> {
        Receipt receipt;
        boolean syncRequired;

        private SaveOrUpdateReceiptCallable(Receipt receipt, boolean syncRequired) {
            this.receipt = receipt;
            this.syncRequired = syncRequired;
        }

        @Override
        public Receipt call() throws SQLException {
            // Ids are gathered during the comparison but deleted only after the head has been
            // written.
            List<Long> foreignItemIdsToDelete = new ArrayList<>();
            List<Payment> receiptPayments = new ArrayList<>();

            // Only an already stored receipt can have stale items or payments; a new one goes
            // straight to insertion.
            if (receipt.getId() != null) {
                // Find items that have been reduced in receipt.items (no modification, just removal)
                Receipt foundReceipt = ReceiptRepository.this.find(receipt.getId());

                // continue loopItemsToFind moves to the next stored item as soon as a match is
                // found. Example: stored ids 1, 2, 3 and sent ids 1, 3 plus a new item with a null
                // id mark only 2. A null id never matches.
                loopItemsToFind:
                for (ReceiptItem foundReceiptItem : foundReceipt.getReceiptItemList()) {
                    for (ReceiptItem sentReceiptItem: receipt.getReceiptItemList()) {
                        if (foundReceiptItem != null && sentReceiptItem != null && foundReceiptItem.getId() != null &&
                                sentReceiptItem.getId() != null &&
                                foundReceiptItem.getId().equals(sentReceiptItem.getId())) {
                            continue loopItemsToFind;
                        }
                    }

                    // foundReceiptItem was not found in the sentReceiptItem, mark for deletion
                    foreignItemIdsToDelete.add(foundReceiptItem.getId());
                }

                receipt.getPaymentList(); // a list not read yet is loaded before its rows go
                // Payments are deleted here and inserted again below rather than compared, so a
                // payment dropped from the list is gone after the save.
                deleteReceiptPaymentsForReceipt(receipt.getIntegrationId());
            }

            receipt.setSyncRequired(syncRequired);
            // For a new receipt this returns the generated row id; for a stored one, the same id
            // again.
            long receiptId = daoSession.getReceiptDao().insertOrReplace(receipt);
            receipt.setId(receiptId);

            for (Long receiptItemIdToDelete : foreignItemIdsToDelete) {
                daoSession.getReceiptItemDao().deleteByKey(receiptItemIdToDelete);
            }

            for (ReceiptItem item : receipt.getReceiptItemList()) {
                // Every item is relinked to the receipt id. New items get their generated ids set
                // from insertOrReplace.
                item.setReceiptId(receiptId);
                item.setId(daoSession.getReceiptItemDao().insertOrReplace(item));
            }

            for (Payment payment : receipt.getPaymentList()) {
                // Payments link by integration id, not numeric id, so the receipt's integration id
                // must already be set when saving.
                payment.setReceiptIntegrationId(receipt.getIntegrationId());
                payment.setId(daoSession.getPaymentDao().insertOrReplace(payment));
                receiptPayments.add(payment);
            }

            // Replaces the receipt's payment list with the saved payments, each now holding its
            // row id.
            receipt.setPaymentList(receiptPayments);

            return receipt;
        }
    }
}
