/*
 * Checks the POS database as its open helper builds it, with the POS version as schema version: a
 * new file must hold the seeded lookup rows and the payment index, and a file made to look like
 * version 137 must keep its receipts and payments through the upgrade. The upgrade test builds a
 * current database, saves a receipt with two payments, reshapes tables and indexes with SQL into
 * the older form, sets version 137 and closes it, so reopening through the helper runs the upgrade
 * path. Each open uses a new session without an identity scope, so every find reads rows from the
 * database.
 */
package hr.fenmera.adeoposlib.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import hr.fenmera.adeopos.util.AndroidUtil;
import hr.fenmera.adeoposlib.dao.generated.DaoMaster;
import hr.fenmera.adeoposlib.dao.generated.DaoMasterHelper;
import hr.fenmera.adeoposlib.dao.generated.DaoSession;
import hr.fenmera.adeoposlib.dao.generated.Payment;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.dao.generated.PosUser;
import hr.fenmera.adeoposlib.dao.generated.Receipt;
import hr.fenmera.adeoposlib.dao.generated.ReceiptState;
import hr.fenmera.adeoposlib.repository.ReceiptRepository;
import hr.fenmera.adeoposlib.util.DateTimeUtil;

/** The POS database as AdeoPOSApplication.setupDatabase opens it: created new, or upgraded from an older version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {

    @Test
    public void newDatabaseHasSeededLookupRowsAndTheManualIndex() {
        // A file name not used elsewhere gives a fresh database, so the helper's create path runs.
        DaoSession session = open("new.db");
        List<String> states = new ArrayList<>();
        for (ReceiptState state : session.getReceiptStateDao().loadAll()) {
            states.add(state.getName());
        }
        // The state names are loaded in id order and the list includes the repeated names, so the
        // seed rows are checked exactly.
        assertEquals("[Initial, Drafted, Registered, Canceled, WaitingForRegistration, Cancellation, Registered, Canceled, Cancellation, Submitted]", states.toString());
        assertEquals("2ec66526-82e8-4548-b588-b2ad3c90aeaa", session.getReceiptStateDao().load(2L).getIntegrationId());
        assertEquals(4, session.getTaxTypeDao().count());
        assertEquals(15, session.getTaxExemptionDao().count());
        assertEquals("OSL", session.getTaxExemptionDao().load(9L).getCode());
        // queryNumEntries counts sqlite_master rows whose name matches, so 1 means the index
        // exists.
        assertEquals(1, DatabaseUtils.queryNumEntries(session.getDatabase(), "sqlite_master", "name = 'IDX_PAYMENT_RECEIPT_TYPE_ACTIVE'"));
    }

    @Test
    public void upgradeFromVersion137KeepsReceiptsAndPayments() {
        // a version 137 database: RECEIPT without the reference and payment sync columns, the old PAYMENT table
        DaoSession old = open("old.db");
        // Id 3 is the third seeded state, "Registered" in the list checked above.
        ReceiptState registered = old.getReceiptStateDao().load(3L);
        PosUser user = new PosUser(null, "u1", "ana", "", "Ana", "Horvat", null, null, true, false, null, null, null, null);
        old.getPosUserDao().insert(user);
        PaymentType cash = new PaymentType(null, "cash", "Cash", "G", true, 1, null, true, true);
        old.getPaymentTypeDao().insert(cash);
        Receipt receipt = new Receipt(user, registered, cash, 0);
        receipt.setReceiptNumber("1/PP1/1");
        receipt.setDateTime(DateTimeUtil.getCurrentDateTimeNoMiliseconds());
        receipt.getPaymentList().add(payment(receipt.getIntegrationId(), "cash", 8.1, false));
        receipt.getPaymentList().add(payment(receipt.getIntegrationId(), "card", 2, false));
        new ReceiptRepository(old).saveOrUpdate(receipt, false, false);
        SQLiteDatabase db = old.getDatabase();
        db.execSQL("ALTER TABLE RECEIPT DROP COLUMN REFERENCED_BY_RECEIPT_ID");
        db.execSQL("ALTER TABLE RECEIPT DROP COLUMN SYNC_PAYMENTS_REQUIRED");
        db.execSQL("DROP INDEX IDX_PAYMENT_RECEIPT_TYPE_ACTIVE");
        db.execSQL("ALTER TABLE PAYMENT DROP COLUMN IS_DELETED");
        // The unique index over receipt and payment integration ids stands in for the older
        // payment index replaced above.
        db.execSQL("CREATE UNIQUE INDEX IDX_PAYMENT_RECEIPT_INTEGRATION_ID_PAYMENT_INTEGRATION_ID ON PAYMENT (RECEIPT_INTEGRATION_ID, PAYMENT_INTEGRATION_ID)");
        // Version 137 is below the POS version, so the next open through the helper takes the
        // upgrade path.
        db.setVersion(137);
        // Closed so the reopen below goes through the helper instead of reusing this connection.
        db.close();

        DaoSession upgraded = open("old.db");
        Receipt kept = new ReceiptRepository(upgraded).find(receipt.getIntegrationId());
        assertEquals("1/PP1/1", kept.getReceiptNumber());
        assertEquals("Registered", kept.getReceiptState().getName());
        assertEquals(2, kept.getNonDeletedPaymentList().size());
        // The first non-deleted payment is the 8.1 cash payment, saved first.
        assertEquals(8.1, kept.getNonDeletedPaymentList().get(0).getAmount(), 0);
        // the new columns and the active payment index are in place
        kept.setSyncPaymentsRequired(true);
        // Marking one payment deleted and adding one more gives 3 payment rows with 2 non-deleted,
        // which needs IS_DELETED back in PAYMENT.
        kept.getPaymentList().get(0).setIsDeleted(true);
        kept.getPaymentList().add(payment(receipt.getIntegrationId(), "cash", 9.1, false));
        new ReceiptRepository(upgraded).saveOrUpdate(kept, true, false);
        Receipt resaved = new ReceiptRepository(upgraded).find(kept.getId());
        assertEquals(true, resaved.getSyncPaymentsRequired());
        assertEquals(3, resaved.getPaymentList().size());
        assertEquals(2, resaved.getNonDeletedPaymentList().size());
    }

    /** What AdeoPOSApplication.setupDatabase does, with the POS version as the schema version. */
    private static DaoSession open(String name) {
        // The schema version is AndroidUtil.getPosVersion(), so a newer POS version makes an
        // existing file upgrade on open.
        SQLiteDatabase db = new DaoMasterHelper.DevOpenHelper(RuntimeEnvironment.getApplication(), name, null, AndroidUtil.getPosVersion()).getWritableDatabase();
        // IdentityScopeType.None disables greenDAO's entity cache, so loads return fresh objects
        // read from the rows.
        return new DaoMaster(db).newSession(IdentityScopeType.None);
    }

    private static Payment payment(String receiptIntegrationId, String type, double amount, boolean deleted) {
        // The last argument is the deleted flag, and the receipt integration id links the payment
        // to its receipt.
        return new Payment(null, receiptIntegrationId, type, amount, null, true, null, null, null, deleted);
    }
}
