/*
 * Maps Receipt objects to and from the RECEIPT table of an Android SQLite database, with
 * greenDAO's AbstractDao calling the overridden hooks here. Column order is set once by the
 * Properties ordinals, and createTable, bindValues and both readEntity methods must keep that
 * order. A statement's bind index is the ordinal plus one, and a cursor index is the offset plus
 * the ordinal. Writes pass through bindValues and plain reads through readEntity. The deep path
 * builds one SELECT joining eight related rows, then cuts each result row into entities by column
 * count in loadCurrentDeep, so it needs the DaoSession given to the two-argument constructor.
 */
package hr.fenmera.adeoposlib.dao.generated;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "RECEIPT".
 */
public class ReceiptDao extends AbstractDao<Receipt, Long> {

    /**
     * Table name used by the library. It must match the literal 'RECEIPT' in createTable,
     * dropTable and the deep SELECT, which repeat the name instead of reading this constant.
     */
    public static final String TABLENAME = "RECEIPT";

    /**
     * Properties of entity Receipt.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are the ordinal, the Java type, the entity field name, the
         * primary-key flag and the column name. The ordinal is the column's position in every row
         * this DAO reads, so reordering or inserting a property means shifting every index in
         * bindValues and readEntity. Id is the only primary key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IntegrationId = new Property(1, String.class, "integrationId", false, "INTEGRATION_ID");
        public final static Property ReceiptOrder = new Property(2, Integer.class, "receiptOrder", false, "RECEIPT_ORDER");
        public final static Property ReceiptNumber = new Property(3, String.class, "receiptNumber", false, "RECEIPT_NUMBER");
        public final static Property DateTime = new Property(4, Date.class, "dateTime", false, "DATE_TIME");
        public final static Property Jir = new Property(5, String.class, "jir", false, "JIR");
        public final static Property Zk = new Property(6, String.class, "zk", false, "ZK");
        public final static Property NetAmount = new Property(7, Double.class, "netAmount", false, "NET_AMOUNT");
        public final static Property Discount = new Property(8, Double.class, "discount", false, "DISCOUNT");
        public final static Property AdditionalDiscount = new Property(9, Double.class, "additionalDiscount", false, "ADDITIONAL_DISCOUNT");
        public final static Property NetAmountWithDiscount = new Property(10, Double.class, "netAmountWithDiscount", false, "NET_AMOUNT_WITH_DISCOUNT");
        public final static Property VatTax = new Property(11, Double.class, "vatTax", false, "VAT_TAX");
        public final static Property ConsumptionTax = new Property(12, Double.class, "consumptionTax", false, "CONSUMPTION_TAX");
        public final static Property OtherTax = new Property(13, Double.class, "otherTax", false, "OTHER_TAX");
        public final static Property Total = new Property(14, Double.class, "total", false, "TOTAL");
        public final static Property SyncRequired = new Property(15, Boolean.class, "syncRequired", false, "SYNC_REQUIRED");
        public final static Property PrintRemark = new Property(16, String.class, "printRemark", false, "PRINT_REMARK");
        /**
         * A primitive double, unlike the boxed Double amounts around it. That is why the column is
         * REAL NOT NULL, and why bindValues and readEntity handle it with no null check.
         */
        public final static Property AdditionalDiscountPercent = new Property(17, double.class, "additionalDiscountPercent", false, "ADDITIONAL_DISCOUNT_PERCENT");
        public final static Property CopyNumber = new Property(18, Integer.class, "copyNumber", false, "COPY_NUMBER");
        public final static Property SigCodeFull = new Property(19, String.class, "sigCodeFull", false, "SIG_CODE_FULL");
        public final static Property FiscalizationDateTime = new Property(20, Date.class, "fiscalizationDateTime", false, "FISCALIZATION_DATE_TIME");
        public final static Property CashReceived = new Property(21, Double.class, "cashReceived", false, "CASH_RECEIVED");
        public final static Property CashChange = new Property(22, Double.class, "cashChange", false, "CASH_CHANGE");
        public final static Property SwVersion = new Property(23, String.class, "swVersion", false, "SW_VERSION");
        /**
         * Primitive long, like PosUserId below. Both columns are NOT NULL, and loadCurrentDeep
         * treats the two related rows differently from the nullable foreign keys.
         */
        public final static Property ReceiptStateId = new Property(24, long.class, "receiptStateId", false, "RECEIPT_STATE_ID");
        public final static Property PosUserId = new Property(25, long.class, "posUserId", false, "POS_USER_ID");
        public final static Property PaymentTypeId = new Property(26, Long.class, "paymentTypeId", false, "PAYMENT_TYPE_ID");
        public final static Property CanceledByReceiptId = new Property(27, Long.class, "canceledByReceiptId", false, "CANCELED_BY_RECEIPT_ID");
        public final static Property PartnerId = new Property(28, Long.class, "partnerId", false, "PARTNER_ID");
        public final static Property ReverseCharge = new Property(29, Double.class, "reverseCharge", false, "REVERSE_CHARGE");
        public final static Property OrderLocationId = new Property(30, Long.class, "orderLocationId", false, "ORDER_LOCATION_ID");
        public final static Property PaperInvoiceNumber = new Property(31, String.class, "paperInvoiceNumber", false, "PAPER_INVOICE_NUMBER");
        public final static Property CorrectedByReceiptId = new Property(32, Long.class, "correctedByReceiptId", false, "CORRECTED_BY_RECEIPT_ID");
        public final static Property RsData = new Property(33, String.class, "rsData", false, "RS_DATA");
        public final static Property ReceiptFiscalNumber = new Property(34, String.class, "receiptFiscalNumber", false, "RECEIPT_FISCAL_NUMBER");
        /**
         * Primitive int stored as INTEGER NOT NULL. A receipt always carries a document type, with
         * no null state.
         */
        public final static Property DocumentType = new Property(35, int.class, "documentType", false, "DOCUMENT_TYPE");
        public final static Property AdditionalData = new Property(36, String.class, "additionalData", false, "ADDITIONAL_DATA");
        public final static Property PartnerNote = new Property(37, String.class, "partnerNote", false, "PARTNER_NOTE");
        public final static Property FetchedDateTime = new Property(38, Date.class, "fetchedDateTime", false, "FETCHED_DATE_TIME");
        public final static Property BuyersEmailAddress = new Property(39, String.class, "buyersEmailAddress", false, "BUYERS_EMAIL_ADDRESS");
        public final static Property PaperInvoiceDateTime = new Property(40, Date.class, "paperInvoiceDateTime", false, "PAPER_INVOICE_DATE_TIME");
        public final static Property ReferencedByReceiptId = new Property(41, Long.class, "referencedByReceiptId", false, "REFERENCED_BY_RECEIPT_ID");
        public final static Property SyncPaymentsRequired = new Property(42, Boolean.class, "syncPaymentsRequired", false, "SYNC_PAYMENTS_REQUIRED");
    }

    /**
     * Set only by the two-argument constructor. attachEntity passes it to each entity, and every
     * deep method reads the other DAOs through it. With the one-argument constructor it stays
     * null, and getSelectDeep and loadCurrentDeep would throw NullPointerException.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session. Only the plain, non-deep operations work from here,
     * because daoSession stays null.
     */
    public ReceiptDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is handed to the superclass and also kept locally. This class needs it to reach
     * the sibling DAOs for joins and to attach the session to loaded entities.
     */
    public ReceiptDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists lets a schema step run again on a database that already holds the table. The
        // same prefix is reused for the index, so both statements are guarded or neither is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each column's declared order matches its Property ordinal, which bindValues and
        // readEntity depend on. Dates are INTEGER (epoch milliseconds from Date.getTime) and
        // booleans are INTEGER 1 or 0. NOT NULL appears only on columns whose entity type is
        // primitive or whose value is always bound, such as INTEGRATION_ID.
        db.execSQL("CREATE TABLE " + constraint + "'RECEIPT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'INTEGRATION_ID' TEXT NOT NULL ," + // 1: integrationId
                "'RECEIPT_ORDER' INTEGER," + // 2: receiptOrder
                "'RECEIPT_NUMBER' TEXT," + // 3: receiptNumber
                "'DATE_TIME' INTEGER," + // 4: dateTime
                "'JIR' TEXT," + // 5: jir
                "'ZK' TEXT," + // 6: zk
                "'NET_AMOUNT' REAL," + // 7: netAmount
                "'DISCOUNT' REAL," + // 8: discount
                "'ADDITIONAL_DISCOUNT' REAL," + // 9: additionalDiscount
                "'NET_AMOUNT_WITH_DISCOUNT' REAL," + // 10: netAmountWithDiscount
                "'VAT_TAX' REAL," + // 11: vatTax
                "'CONSUMPTION_TAX' REAL," + // 12: consumptionTax
                "'OTHER_TAX' REAL," + // 13: otherTax
                "'TOTAL' REAL," + // 14: total
                "'SYNC_REQUIRED' INTEGER," + // 15: syncRequired
                "'PRINT_REMARK' TEXT," + // 16: printRemark
                "'ADDITIONAL_DISCOUNT_PERCENT' REAL NOT NULL ," + // 17: additionalDiscountPercent
                "'COPY_NUMBER' INTEGER," + // 18: copyNumber
                "'SIG_CODE_FULL' TEXT," + // 19: sigCodeFull
                "'FISCALIZATION_DATE_TIME' INTEGER," + // 20: fiscalizationDateTime
                "'CASH_RECEIVED' REAL," + // 21: cashReceived
                "'CASH_CHANGE' REAL," + // 22: cashChange
                "'SW_VERSION' TEXT," + // 23: swVersion
                "'RECEIPT_STATE_ID' INTEGER NOT NULL ," + // 24: receiptStateId
                "'POS_USER_ID' INTEGER NOT NULL ," + // 25: posUserId
                "'PAYMENT_TYPE_ID' INTEGER," + // 26: paymentTypeId
                "'CANCELED_BY_RECEIPT_ID' INTEGER," + // 27: canceledByReceiptId
                "'PARTNER_ID' INTEGER," + // 28: partnerId
                "'REVERSE_CHARGE' REAL," + // 29: reverseCharge
                "'ORDER_LOCATION_ID' INTEGER," + // 30: orderLocationId
                "'PAPER_INVOICE_NUMBER' TEXT," + // 31: paperInvoiceNumber
                "'CORRECTED_BY_RECEIPT_ID' INTEGER," + // 32: correctedByReceiptId
                "'RS_DATA' TEXT," + // 33: rsData
                "'RECEIPT_FISCAL_NUMBER' TEXT," + // 34: receiptFiscalNumber
                "'DOCUMENT_TYPE' INTEGER NOT NULL ," + // 35: documentType
                "'ADDITIONAL_DATA' TEXT," + // 36: additionalData
                "'PARTNER_NOTE' TEXT," + // 37: partnerNote
                "'FETCHED_DATE_TIME' INTEGER," + // 38: fetchedDateTime
                "'BUYERS_EMAIL_ADDRESS' TEXT," + // 39: buyersEmailAddress
                "'PAPER_INVOICE_DATE_TIME' INTEGER," + // 40: paperInvoiceDateTime
                "'REFERENCED_BY_RECEIPT_ID' INTEGER," + // 41: referencedByReceiptId
                "'SYNC_PAYMENTS_REQUIRED' INTEGER);"); // 42: syncPaymentsRequired
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RECEIPT_INTEGRATION_ID ON RECEIPT" +
                " (INTEGRATION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists=false makes SQLite raise an error when the table is missing. The unique index
        // on INTEGRATION_ID is dropped with the table, because SQLite removes a table's indexes
        // when it drops it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECEIPT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Receipt entity) {
        // The insert and update statements are reused across entities. Clearing first is what
        // makes each skipped null field end up as SQL NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL. On insert, SQLite's AUTOINCREMENT then picks the
        // row id, which updateKeyAfterInsert writes back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound with no null check, so integrationId must be set before any insert or update; the
        // column is also NOT NULL. Because of the unique index, an insert that repeats an existing
        // integrationId fails with a SQLite constraint error.
        stmt.bindString(2, entity.getIntegrationId());
 
        Integer receiptOrder = entity.getReceiptOrder();
        if (receiptOrder != null) {
            stmt.bindLong(3, receiptOrder);
        }
 
        String receiptNumber = entity.getReceiptNumber();
        if (receiptNumber != null) {
            stmt.bindString(4, receiptNumber);
        }
 
        // Dates are stored as milliseconds since the epoch. For example, new Date(1000) is bound
        // as 1000, and readEntity turns 1000 back into the same instant.
        Date dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindLong(5, dateTime.getTime());
        }
 
        String jir = entity.getJir();
        if (jir != null) {
            stmt.bindString(6, jir);
        }
 
        String zk = entity.getZk();
        if (zk != null) {
            stmt.bindString(7, zk);
        }
 
        Double netAmount = entity.getNetAmount();
        if (netAmount != null) {
            stmt.bindDouble(8, netAmount);
        }
 
        Double discount = entity.getDiscount();
        if (discount != null) {
            stmt.bindDouble(9, discount);
        }
 
        Double additionalDiscount = entity.getAdditionalDiscount();
        if (additionalDiscount != null) {
            stmt.bindDouble(10, additionalDiscount);
        }
 
        Double netAmountWithDiscount = entity.getNetAmountWithDiscount();
        if (netAmountWithDiscount != null) {
            stmt.bindDouble(11, netAmountWithDiscount);
        }
 
        Double vatTax = entity.getVatTax();
        if (vatTax != null) {
            stmt.bindDouble(12, vatTax);
        }
 
        Double consumptionTax = entity.getConsumptionTax();
        if (consumptionTax != null) {
            stmt.bindDouble(13, consumptionTax);
        }
 
        Double otherTax = entity.getOtherTax();
        if (otherTax != null) {
            stmt.bindDouble(14, otherTax);
        }
 
        Double total = entity.getTotal();
        if (total != null) {
            stmt.bindDouble(15, total);
        }
 
        // Booleans become 1 or 0. readEntity maps any non-zero stored value back to true, so 1
        // round-trips to true and 0 to false.
        Boolean syncRequired = entity.getSyncRequired();
        if (syncRequired != null) {
            stmt.bindLong(16, syncRequired ? 1L: 0L);
        }
 
        String printRemark = entity.getPrintRemark();
        if (printRemark != null) {
            stmt.bindString(17, printRemark);
        }
        // Index 18 is ordinal 17 plus one, the offset every bind in this method follows. This
        // value is primitive, so it is always bound, even when it is 0.0.
        stmt.bindDouble(18, entity.getAdditionalDiscountPercent());
 
        Integer copyNumber = entity.getCopyNumber();
        if (copyNumber != null) {
            stmt.bindLong(19, copyNumber);
        }
 
        String sigCodeFull = entity.getSigCodeFull();
        if (sigCodeFull != null) {
            stmt.bindString(20, sigCodeFull);
        }
 
        Date fiscalizationDateTime = entity.getFiscalizationDateTime();
        if (fiscalizationDateTime != null) {
            stmt.bindLong(21, fiscalizationDateTime.getTime());
        }
 
        Double cashReceived = entity.getCashReceived();
        if (cashReceived != null) {
            stmt.bindDouble(22, cashReceived);
        }
 
        Double cashChange = entity.getCashChange();
        if (cashChange != null) {
            stmt.bindDouble(23, cashChange);
        }
 
        String swVersion = entity.getSwVersion();
        if (swVersion != null) {
            stmt.bindString(24, swVersion);
        }
        // Both ids are primitive and always bound, even at 0. Their columns are NOT NULL, so they
        // cannot be left empty the way the nullable foreign keys below are.
        stmt.bindLong(25, entity.getReceiptStateId());
        stmt.bindLong(26, entity.getPosUserId());
 
        Long paymentTypeId = entity.getPaymentTypeId();
        if (paymentTypeId != null) {
            stmt.bindLong(27, paymentTypeId);
        }
 
        Long canceledByReceiptId = entity.getCanceledByReceiptId();
        if (canceledByReceiptId != null) {
            stmt.bindLong(28, canceledByReceiptId);
        }
 
        Long partnerId = entity.getPartnerId();
        if (partnerId != null) {
            stmt.bindLong(29, partnerId);
        }
 
        Double reverseCharge = entity.getReverseCharge();
        if (reverseCharge != null) {
            stmt.bindDouble(30, reverseCharge);
        }
 
        Long orderLocationId = entity.getOrderLocationId();
        if (orderLocationId != null) {
            stmt.bindLong(31, orderLocationId);
        }
 
        String paperInvoiceNumber = entity.getPaperInvoiceNumber();
        if (paperInvoiceNumber != null) {
            stmt.bindString(32, paperInvoiceNumber);
        }
 
        Long correctedByReceiptId = entity.getCorrectedByReceiptId();
        if (correctedByReceiptId != null) {
            stmt.bindLong(33, correctedByReceiptId);
        }
 
        String rsData = entity.getRsData();
        if (rsData != null) {
            stmt.bindString(34, rsData);
        }
 
        String receiptFiscalNumber = entity.getReceiptFiscalNumber();
        if (receiptFiscalNumber != null) {
            stmt.bindString(35, receiptFiscalNumber);
        }
        // documentType, ordinal 35, goes to index 36 and is always bound because its type is
        // primitive int.
        stmt.bindLong(36, entity.getDocumentType());
 
        String additionalData = entity.getAdditionalData();
        if (additionalData != null) {
            stmt.bindString(37, additionalData);
        }
 
        String partnerNote = entity.getPartnerNote();
        if (partnerNote != null) {
            stmt.bindString(38, partnerNote);
        }
 
        Date fetchedDateTime = entity.getFetchedDateTime();
        if (fetchedDateTime != null) {
            stmt.bindLong(39, fetchedDateTime.getTime());
        }
 
        String buyersEmailAddress = entity.getBuyersEmailAddress();
        if (buyersEmailAddress != null) {
            stmt.bindString(40, buyersEmailAddress);
        }
 
        Date paperInvoiceDateTime = entity.getPaperInvoiceDateTime();
        if (paperInvoiceDateTime != null) {
            stmt.bindLong(41, paperInvoiceDateTime.getTime());
        }
 
        Long referencedByReceiptId = entity.getReferencedByReceiptId();
        if (referencedByReceiptId != null) {
            stmt.bindLong(42, referencedByReceiptId);
        }
 
        Boolean syncPaymentsRequired = entity.getSyncPaymentsRequired();
        if (syncPaymentsRequired != null) {
            // Last parameter, 43, which equals the 43 columns in createTable. A new column has to
            // be appended here with index 44 and also added to both readEntity methods.
            stmt.bindLong(43, syncPaymentsRequired ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Receipt entity) {
        // After the library registers the entity, it is also given the session. The entity can
        // then resolve its related objects or lists through the other DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so offset+0. A NULL there gives a
        // null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Receipt readEntity(Cursor cursor, int offset) {
        // Reads 43 columns starting at offset. A plain query passes offset 0. In a joined row the
        // same method reads a block further right, such as the receipt aliases in the deep SELECT.
        // Nullable columns are checked with isNull first so that boxed fields stay null instead of
        // turning into 0 or false.
        Receipt entity = new Receipt( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // integrationId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // receiptOrder
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // receiptNumber
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // dateTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jir
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // zk
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // netAmount
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // discount
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // additionalDiscount
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // netAmountWithDiscount
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // vatTax
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // consumptionTax
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // otherTax
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // total
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // syncRequired
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // printRemark
            cursor.getDouble(offset + 17), // additionalDiscountPercent
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // copyNumber
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // sigCodeFull
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // fiscalizationDateTime
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // cashReceived
            cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22), // cashChange
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // swVersion
            cursor.getLong(offset + 24), // receiptStateId
            cursor.getLong(offset + 25), // posUserId
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // paymentTypeId
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // canceledByReceiptId
            cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28), // partnerId
            cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29), // reverseCharge
            cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30), // orderLocationId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // paperInvoiceNumber
            cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32), // correctedByReceiptId
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // rsData
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // receiptFiscalNumber
            cursor.getInt(offset + 35), // documentType
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // additionalData
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // partnerNote
            cursor.isNull(offset + 38) ? null : new java.util.Date(cursor.getLong(offset + 38)), // fetchedDateTime
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // buyersEmailAddress
            cursor.isNull(offset + 40) ? null : new java.util.Date(cursor.getLong(offset + 40)), // paperInvoiceDateTime
            cursor.isNull(offset + 41) ? null : cursor.getLong(offset + 41), // referencedByReceiptId
            cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0 // syncPaymentsRequired
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Receipt entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, using the same offsets
        // and null rules as the constructor-based readEntity above. It lets the library refresh a
        // cached object in place instead of replacing it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIntegrationId(cursor.getString(offset + 1));
        entity.setReceiptOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setReceiptNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setJir(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setZk(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNetAmount(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setDiscount(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setAdditionalDiscount(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setNetAmountWithDiscount(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setVatTax(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setConsumptionTax(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setOtherTax(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setTotal(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setSyncRequired(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setPrintRemark(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAdditionalDiscountPercent(cursor.getDouble(offset + 17));
        entity.setCopyNumber(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setSigCodeFull(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFiscalizationDateTime(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setCashReceived(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setCashChange(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setSwVersion(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setReceiptStateId(cursor.getLong(offset + 24));
        entity.setPosUserId(cursor.getLong(offset + 25));
        entity.setPaymentTypeId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setCanceledByReceiptId(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setPartnerId(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setReverseCharge(cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29));
        entity.setOrderLocationId(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
        entity.setPaperInvoiceNumber(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setCorrectedByReceiptId(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
        entity.setRsData(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setReceiptFiscalNumber(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setDocumentType(cursor.getInt(offset + 35));
        entity.setAdditionalData(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setPartnerNote(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setFetchedDateTime(cursor.isNull(offset + 38) ? null : new java.util.Date(cursor.getLong(offset + 38)));
        entity.setBuyersEmailAddress(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setPaperInvoiceDateTime(cursor.isNull(offset + 40) ? null : new java.util.Date(cursor.getLong(offset + 40)));
        entity.setReferencedByReceiptId(cursor.isNull(offset + 41) ? null : cursor.getLong(offset + 41));
        entity.setSyncPaymentsRequired(cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Receipt entity, long rowId) {
        // rowId is the id SQLite gave the new row. Storing it makes the entity's key match the
        // row, so later updates and deletes by key reach it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Receipt entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the library run UPDATE statements for this entity, using bindValues
        // with the id as the key.
        return true;
    }
    
    /**
     * The deep SELECT prefix, built on first use and reused for the life of this DAO. It depends
     * only on fixed column lists, so it never needs rebuilding.
     */
    private String selectDeep;
    
    /**
     * The column groups appear in the order T, T0 to T7, and loadCurrentDeep must advance its
     * offset in exactly that order. The string ends in a space with no WHERE, so loadDeep and
     * queryDeep can append a clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The receipt's own columns come first. For example, with 43 RECEIPT columns, T0's
            // first column is at cursor index 43.
            SqlUtils.appendColumns(builder, "T0", daoSession.getReceiptStateDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getPosUserDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getPaymentTypeDao().getAllColumns());
            builder.append(',');
            // RECEIPT is joined three times, as T3, T6 and T7, once per self-reference. The
            // distinct aliases keep the repeated columns apart in the SELECT list and in the ON
            // clauses.
            SqlUtils.appendColumns(builder, "T3", daoSession.getReceiptDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getPartnerDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T5", daoSession.getOrderLocationDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T6", daoSession.getReceiptDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T7", daoSession.getReceiptDao().getAllColumns());
            builder.append(" FROM RECEIPT T");
            // LEFT JOIN keeps every receipt row even when a foreign key is NULL or points to no
            // row. In that case the alias's columns come back as NULL.
            builder.append(" LEFT JOIN RECEIPT_STATE T0 ON T.'RECEIPT_STATE_ID'=T0.'_id'");
            builder.append(" LEFT JOIN POS_USER T1 ON T.'POS_USER_ID'=T1.'_id'");
            builder.append(" LEFT JOIN PAYMENT_TYPE T2 ON T.'PAYMENT_TYPE_ID'=T2.'_id'");
            builder.append(" LEFT JOIN RECEIPT T3 ON T.'CANCELED_BY_RECEIPT_ID'=T3.'_id'");
            builder.append(" LEFT JOIN PARTNER T4 ON T.'PARTNER_ID'=T4.'_id'");
            builder.append(" LEFT JOIN ORDER_LOCATION T5 ON T.'ORDER_LOCATION_ID'=T5.'_id'");
            builder.append(" LEFT JOIN RECEIPT T6 ON T.'CORRECTED_BY_RECEIPT_ID'=T6.'_id'");
            builder.append(" LEFT JOIN RECEIPT T7 ON T.'REFERENCED_BY_RECEIPT_ID'=T7.'_id'");
            // The trailing space separates the last JOIN from whatever clause a caller appends.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Turns one joined row into a Receipt with its related objects attached. The offset starts at
     * the receipt's column count and grows by each related DAO's column count, in the same alias
     * order as getSelectDeep. If these steps are out of step with that order, fields are read from
     * the wrong columns.
     */
    protected Receipt loadCurrentDeep(Cursor cursor, boolean lock) {
        // offset 0 because the main receipt's columns come first in the row. The lock flag is
        // passed through to the library's loadCurrent.
        Receipt entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        ReceiptState receiptState = loadCurrentOther(daoSession.getReceiptStateDao(), cursor, offset);
         // The state and the user are set only when found. Their foreign keys are NOT NULL, and a
         // missing match leaves the entity's current value alone instead of clearing it.
         if(receiptState != null) {
            entity.setReceiptState(receiptState);
        }
        offset += daoSession.getReceiptStateDao().getAllColumns().length;

        PosUser posUser = loadCurrentOther(daoSession.getPosUserDao(), cursor, offset);
         if(posUser != null) {
            entity.setPosUser(posUser);
        }
        offset += daoSession.getPosUserDao().getAllColumns().length;

        PaymentType paymentType = loadCurrentOther(daoSession.getPaymentTypeDao(), cursor, offset);
        // The nullable relations below are set even when null, so a receipt with no payment type,
        // partner, location or linked receipt ends up with those references cleared.
        entity.setPaymentType(paymentType);
        offset += daoSession.getPaymentTypeDao().getAllColumns().length;

        // Reads a full receipt block from the T3 alias by calling readEntity on this same DAO
        // class at the larger offset.
        Receipt canceledByReceipt = loadCurrentOther(daoSession.getReceiptDao(), cursor, offset);
        entity.setCanceledByReceipt(canceledByReceipt);
        offset += daoSession.getReceiptDao().getAllColumns().length;

        Partner partner = loadCurrentOther(daoSession.getPartnerDao(), cursor, offset);
        entity.setPartner(partner);
        offset += daoSession.getPartnerDao().getAllColumns().length;

        OrderLocation orderLocation = loadCurrentOther(daoSession.getOrderLocationDao(), cursor, offset);
        entity.setOrderLocation(orderLocation);
        offset += daoSession.getOrderLocationDao().getAllColumns().length;

        Receipt correctedByReceipt = loadCurrentOther(daoSession.getReceiptDao(), cursor, offset);
        entity.setCorrectedByReceipt(correctedByReceipt);
        offset += daoSession.getReceiptDao().getAllColumns().length;

        // The last block, T7. The offset is not advanced afterwards because no columns follow it.
        Receipt referencedByReceipt = loadCurrentOther(daoSession.getReceiptDao(), cursor, offset);
        entity.setReferencedByReceipt(referencedByReceipt);

        return entity;    
    }

    /**
     * Loads one receipt by primary key together with all its related objects in a single query.
     * Returns null for a null key or when no row matches.
     */
    public Receipt loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on the "_id" column under alias T, with a ? placeholder that
        // keyArray fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only string arguments, so the key is passed in text form, for example 42L
        // as "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock=true because only one row is read here, with no batch lock held around it.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed in finally, so the cursor is released on the null return, the exception and
            // the normal return alike.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Receipt objects. */
    public List<Receipt> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count in advance. An empty cursor skips the loop and the
        // lock entirely and returns an empty list.
        int count = cursor.getCount();
        List<Receipt> list = new ArrayList<Receipt>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole batch and room is reserved for
                // all rows. That is why each row below is loaded with lock=false, and the unlock
                // sits in finally so an exception while reading a row still releases it.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // The do-while reads the row that moveToFirst already positioned on, then each
                    // later row until moveToNext returns false.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * The same as loadAllDeepFromCursor, except that this method owns the cursor and closes it
     * even when reading fails.
     */
    protected List<Receipt> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Receipt> queryDeep(String where, String... selectionArg) {
        // where is appended to the prefix as is, so it must begin with its own keyword, for
        // example "WHERE T.PARTNER_ID=?" with selection argument "7". Because RECEIPT appears
        // under several aliases, its columns need the T prefix to refer to the main receipt.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
