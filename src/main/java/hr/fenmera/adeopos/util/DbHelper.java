/*
 * Writes the seed rows of a fresh SQLite database for the point-of-sale app and upgrades an older
 * database step by step to the current schema. doMigration runs every migrateToN whose N is above
 * the stored version, in ascending N, so each step can rely on the tables and rows left by the
 * steps before it. Most steps put their statements in one transaction that commits only when all
 * of them succeed, then log and rethrow on failure, which ends the upgrade at that step. The
 * AUTOINCREMENT counters of RECEIPT and RECEIPT_ITEM are read before the steps and pushed back up
 * afterwards, because several steps rebuild tables by copy, drop and rename. initDb writes the
 * same lookup rows that the migrations add over time, so the two have to be kept in step.
 */
package hr.fenmera.adeopos.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DbHelper {

	/**
	 * Integration ids of the receipt states. initDb, migrateTo64, migrateTo124 and migrateTo127
	 * insert them through toLowerCase, so a lookup by INTEGRATION_ID has to use lowercase text.
	 * migrateTo128 and migrateTo129 repeat the WAITING_FOR_REGISTRATION and SUBMITTED values as
	 * literals inside their SQL, so a change here has to be made there too.
	 */
	private static final String UUID_RECEIPT_STATE_INITIAL = "bd1b2037-7548-448a-b1be-f480679241e8";
	private static final String UUID_RECEIPT_STATE_DRAFTED = "2ec66526-82e8-4548-b588-b2ad3c90aeaa";
	private static final String UUID_RECEIPT_STATE_REGISTERED = "397ec52f-5fff-4c33-855e-5e6fc4c17f63";
	private static final String UUID_RECEIPT_STATE_CANCELED = "684a9aaa-93ec-4498-8157-6b5e1f16a9a6";
	private static final String UUID_RECEIPT_STATE_WAITING_FOR_REGISTRATION = "9abf3caf-d4a0-4166-b4fd-a85069cb7a41";
	private static final String UUID_RECEIPT_STATE_CANCELLATION = "01e470ac-e03c-40df-9179-b05c912a3705";
	/**
	 * The three HR constants get rows whose NAME repeats 'Registered', 'Canceled' and
	 * 'Cancellation' from the earlier states, so only INTEGRATION_ID tells those rows apart;
	 * migrateTo124 adds them to upgraded databases.
	 */
	private static final String UUID_RECEIPT_STATE_HR_REGISTERED = "9c3f470c-8208-4fa1-9a8f-d4e79ac30aef";
	private static final String UUID_RECEIPT_STATE_HR_CANCELED = "ff854bbf-cc22-4e0d-b14c-3541ab42a0ec";
	private static final String UUID_RECEIPT_STATE_HR_CANCELLATION = "916458d7-a56b-4eb7-8368-7927e6112093";
	private static final String UUID_RECEIPT_STATE_SUBMITTED = "5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2";

	/**
	 * Integration ids of the tax exemption rows. Unlike the receipt states they are written as
	 * they stand, in uppercase. migrateTo109 and migrateTo120 carry the same values as literals,
	 * so fresh and upgraded databases hold equal INTEGRATION_ID text only while both places match.
	 */
	private static final String UUID_TAX_EXEMPTION_VAT_CL_17 = "606EFB27-647A-44F6-8CC7-E953E4319CA1";
	private static final String UUID_TAX_EXEMPTION_VAT_CL_20 = "736CCFC0-7623-4714-BFC0-14DF0A564E07";
	private static final String UUID_TAX_EXEMPTION_VAT_CL_26 = "2A5E36EF-04A1-4D03-9C98-C4635F68B788";
	private static final String UUID_TAX_EXEMPTION_VAT_CL_27 = "18BD6BAE-2382-426C-AAE1-F7828D6FCA18";
	private static final String UUID_TAX_EXEMPTION_VAT_CL_28 = "625C884D-85A2-4D0E-863D-105950162939";
	private static final String UUID_TAX_EXEMPTION_VAT_CL_29 = "84EBCFCB-75A9-425A-8E78-528AC2B71194";
	private static final String UUID_TAX_EXEMPTION_VAT_CL_30 = "EBFA45FC-5150-47EC-823D-889D809C493E";
	private static final String UUID_TAX_EXEMPTION_VAT_CL_44 = "026EF82A-9EE1-4C04-B64B-FDD40E4D2C26";

	/**
	 * The only exemption with COUNTRY 'HRV'; it is row 9 both in initDb and in migrateTo109.
	 */
	private static final String UUID_TAX_EXEMPTION_OSL = "87911B75-62AD-4CBC-8DC9-FA827FE04A4E";

	/**
	 * The six constants from here down become rows 10 to 15 with COUNTRY 'SVK'; migrateTo120 adds
	 * them to upgraded databases.
	 */
	private static final String UUID_TAX_EXEMPTION_PDP = "7EA5BC38-DF22-4790-8883-28ECAA3A3D1A";
	private static final String UUID_TAX_EXEMPTION_OOD = "EAF8E91C-C696-4207-99B3-AD8E228C4450";
	private static final String UUID_TAX_EXEMPTION_CK = "17BA35C7-0E69-4E2C-952E-1E384DA1F7E9";
	private static final String UUID_TAX_EXEMPTION_PT = "E8454991-EEA0-4508-A7F8-674B85977EE2";
	private static final String UUID_TAX_EXEMPTION_UD = "CB0ABC7E-4EA7-482B-A199-196903D6B40F";
	private static final String UUID_TAX_EXEMPTION_ZPS = "0BB0F0ED-C0CB-408D-B5DA-FE5E377369C1";

	/**
	 * Seeds the lookup tables of a database whose tables already exist. Each statement is a plain
	 * execSQL with no transaction or catch of its own, so the first failing insert throws and
	 * leaves the rows before it in place unless a caller's transaction rolls them back.
	 * RECEIPT_STATE rows leave _id to SQLite, so their ids follow the order of the statements
	 * below. TAX_TYPE and TAX_EXEMPTION rows carry explicit ids that the migrations also use, for
	 * example TAX_TYPE 4 in migrateTo25.
	 */
	public static void initDb(SQLiteDatabase db) {
		// Receipt states
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Initial');", UUID_RECEIPT_STATE_INITIAL.toLowerCase()));
		// Each state id is lowercased before String.format puts it into the SQL, and LABEL is
		// stored as an empty string.
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Drafted');", UUID_RECEIPT_STATE_DRAFTED.toLowerCase()));
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Registered');", UUID_RECEIPT_STATE_REGISTERED.toLowerCase()));
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Canceled');", UUID_RECEIPT_STATE_CANCELED.toLowerCase()));
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'WaitingForRegistration');", UUID_RECEIPT_STATE_WAITING_FOR_REGISTRATION.toLowerCase()));
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Cancellation');", UUID_RECEIPT_STATE_CANCELLATION.toLowerCase()));
		// These three rows reuse the NAME values of rows above with the HR integration ids. A
		// lookup by NAME, as migrateTo64 does for 'Cancellation', can then match two rows, and a
		// scalar subquery takes only the first one SQLite returns.
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Registered');", UUID_RECEIPT_STATE_HR_REGISTERED.toLowerCase()));
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Canceled');", UUID_RECEIPT_STATE_HR_CANCELED.toLowerCase()));
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Cancellation');", UUID_RECEIPT_STATE_HR_CANCELLATION.toLowerCase()));
		db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Submitted');", UUID_RECEIPT_STATE_SUBMITTED.toLowerCase()));

		// Tax types
		db.execSQL("insert into TAX_TYPE values(1, 'e9f75729-d50f-47ec-9c54-d98a4de31d86', 'VAX');");
		// TAX_TYPE is filled by position, so the values must follow the table's column order: an
		// id, the integration id, then the name. The row with id 4 is the one migrateTo25 inserts
		// into upgraded databases.
		db.execSQL("insert into TAX_TYPE values(2, 'c68b2de4-e0dd-4803-9894-eec4696b3c78', 'CONSUMPTION_TAX');");
		db.execSQL("insert into TAX_TYPE values(3, '9db1d85a-dba9-479d-9e9b-48f4db0a6803', 'OTHER_TAX');");
		db.execSQL("insert into TAX_TYPE values(4, '39b732e0-76a9-4290-8480-8668bb43bacc', 'REVERSE_CHARGE');");

		// Tax exemptions
		// ME
		db.execSQL(String.format("insert into TAX_EXEMPTION values(1, 'VAT_CL17', 'Mjesto prometa usluga', 'MNE', 1, '%s');", UUID_TAX_EXEMPTION_VAT_CL_17));
		// TAX_EXEMPTION is also filled by position and matches the six-column layout that
		// migrateTo109 creates: _id, CODE, NAME, COUNTRY, IS_ACTIVE, and INTEGRATION_ID last. The
		// extra spaces inside the VALUES list are only SQL whitespace.
		db.execSQL(String.format("insert into TAX_EXEMPTION values(2, 'VAT_CL20',  'Poreska osnovica i ispravka poreske osnovice', 'MNE', 1, '%s');", UUID_TAX_EXEMPTION_VAT_CL_20));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(3, 'VAT_CL26',  'Oslobođenja od javnog interesa', 'MNE', 1, '%s');", UUID_TAX_EXEMPTION_VAT_CL_26));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(4, 'VAT_CL27',  'Ostala oslobođenja', 'MNE', 1, '%s');", UUID_TAX_EXEMPTION_VAT_CL_27));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(5, 'VAT_CL28',  'Oslobođenja kod uvoza proizvoda', 'MNE', 1, '%s');", UUID_TAX_EXEMPTION_VAT_CL_28));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(6, 'VAT_CL29',  'Oslobođenja kod privremenog uvoza proizvoda', 'MNE', 1, '%s');", UUID_TAX_EXEMPTION_VAT_CL_29));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(7, 'VAT_CL30',  'Posebna oslobođenja', 'MNE', 1, '%s');", UUID_TAX_EXEMPTION_VAT_CL_30));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(8, 'VAT_CL44',  'Poseban postupak oporezivanja', 'MNE', 1, '%s');", UUID_TAX_EXEMPTION_VAT_CL_44));
		// HR
		db.execSQL(String.format("insert into TAX_EXEMPTION values(9, 'OSL',  'Oslobođeno PDV-a', 'HRV', 1, '%s');", UUID_TAX_EXEMPTION_OSL));
		// SVK
		db.execSQL(String.format("insert into TAX_EXEMPTION values(10, 'PDP', 'Prenesenie daňovej povinnosti', 'SVK', 1, '%s');", UUID_TAX_EXEMPTION_PDP));
		// COUNTRY in this table holds three-letter codes ('MNE', 'HRV', 'SVK'), while the
		// migrations compare the 'rs_registration_country' parameter with two-letter values such
		// as 'ME', 'HR' and 'SK'; the two sets of codes are not interchangeable in queries.
		db.execSQL(String.format("insert into TAX_EXEMPTION values(11, 'OOD',  'Oslobodené od dane', 'SVK', 1, '%s');", UUID_TAX_EXEMPTION_OOD));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(12, 'CK',  'Cestovné kancelárie', 'SVK', 1, '%s');", UUID_TAX_EXEMPTION_CK));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(13, 'PT',  'Použitý tovar', 'SVK', 1, '%s');", UUID_TAX_EXEMPTION_PT));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(14, 'UD',  'Umelecké diela', 'SVK', 1, '%s');", UUID_TAX_EXEMPTION_UD));
		db.execSQL(String.format("insert into TAX_EXEMPTION values(15, 'ZPS',  'Zberateľské predmety a starožitnosti', 'SVK', 1, '%s');", UUID_TAX_EXEMPTION_ZPS));
	}

	/**
	 * Upgrades from oldVersion by running each step whose number is above it, in ascending order.
	 * For example, oldVersion 120 skips everything up to migrateTo120 and runs migrateTo124, 127,
	 * 128, 129, 130, 132, 133, 137 and 138. The step numbers have gaps, so a version between two
	 * of them, such as 126, runs the same steps as 125. An exception from a step leaves this
	 * method, and the sequence restore at the end is then not reached.
	 */
	public static void doMigration(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The counters are read before any step runs. The steps that drop and recreate RECEIPT or
		// RECEIPT_ITEM also drop that table's sqlite_sequence row, and the rebuilt table only gets
		// a counter as high as the largest copied _id. Ids once used by rows deleted earlier would
		// otherwise become free again.
		long receiptSequence = readAutoincrementSequence(db, "RECEIPT");
		long receiptItemSequence = readAutoincrementSequence(db, "RECEIPT_ITEM");

		// Each test uses strict less-than, so a database already at 8 skips migrateTo8 because its
		// schema already contains that change; the blocks must stay in ascending order for later
		// steps to find what earlier ones created.
		if (oldVersion < 8) {
			migrateTo8(db);
		}

		if (oldVersion < 9) {
			migrateTo9(db);
		}

		if (oldVersion < 12) {
			migrateTo12(db);
		}

		if (oldVersion < 17) {
			migrateTo17(db);
		}

		if (oldVersion < 20) {
			migrateTo20(db);
		}

		if (oldVersion < 25) {
			migrateTo25(db);
		}

		if (oldVersion < 28) {
			migrateTo28(db);
		}

		if (oldVersion < 32) {
			migrateTo32(db);
		}

		if (oldVersion < 34) {
			migrateTo34(db);
		}

		if (oldVersion < 37) {
			migrateTo37(db);
		}

		if (oldVersion < 38) {
			migrateTo38(db);
		}

		if (oldVersion < 39) {
			migrateTo39(db);
		}

		if (oldVersion < 40) {
			migrateTo40(db);
		}

		if (oldVersion < 43) {
			migrateTo43(db);
		}

		if (oldVersion < 44) {
			migrateTo44(db);
		}

		if (oldVersion < 50) {
			migrateTo50(db);
		}

		if (oldVersion < 58) {
			migrateTo58(db);
		}

		if (oldVersion < 64) {
			migrateTo64(db);
		}

		if (oldVersion < 67) {
			migrateTo67(db);
		}

		if (oldVersion < 71) {
			migrateTo71(db);
		}

		if (oldVersion < 77) {
			migrateTo77(db);
		}

		if (oldVersion < 80) {
			migrateTo80(db);
		}

		if (oldVersion < 89) {
			migrateTo89(db);
		}

		if (oldVersion < 90) {
			migrateTo90(db);
		}

		if (oldVersion < 92) {
			migrateTo92(db);
		}

		if (oldVersion < 93) {
			migrateTo93(db);
		}

		if (oldVersion < 98) {
			migrateTo98(db);
		}

		if (oldVersion < 108) {
			migrateTo108(db);
		}

		if (oldVersion < 109) {
			migrateTo109(db);
		}

		if (oldVersion < 115) {
			migrateTo115(db);
		}

		if (oldVersion < 120) {
			migrateTo120(db);
		}

		if (oldVersion < 124) {
			migrateTo124(db);
		}

		if (oldVersion < 127) {
			migrateTo127(db);
		}

		if (oldVersion < 128) {
			migrateTo128(db);
		}

		if (oldVersion < 129) {
			migrateTo129(db);
		}

		if (oldVersion < 130) {
			migrateTo130(db);
		}

		if (oldVersion < 132) {
			migrateTo132(db);
		}

		if (oldVersion < 133) {
			migrateTo133(db);
		}

		if (oldVersion < 137) {
			migrateTo137(db);
		}

		if (oldVersion < 138) {
			migrateTo138(db);
		}

		// The restore runs after the last step so that it sees the final tables. Each counter
		// becomes the largest of the value saved above, the value the steps left (including the
		// raise made by migrateTo137) and the table's current MAX(_id), and it is only ever
		// raised.
		preserveAutoincrementSequence(db, "RECEIPT", receiptSequence);
		preserveAutoincrementSequence(db, "RECEIPT_ITEM", receiptItemSequence);
	}

	/**
	 * Returns the AUTOINCREMENT counter stored for one table, with the name bound as an argument.
	 * MAX over no matching rows yields NULL, which COALESCE turns into 0. A table without a
	 * sqlite_sequence row therefore reads as 0, and the aggregate query still returns exactly one
	 * row for moveToFirst.
	 */
	private static long readAutoincrementSequence(SQLiteDatabase db, String table) {
		try (Cursor c = db.rawQuery("SELECT COALESCE(MAX(seq), 0) FROM sqlite_sequence WHERE name = ?", new String[]{table})) {
			c.moveToFirst();
			// try-with-resources closes the cursor on the return and on an exception alike.
			return c.getLong(0);
		}
	}

	/**
	 * Raises the AUTOINCREMENT counter of table to at least sequence and at least the table's
	 * largest _id, and never lowers it. Example: sequence 120 saved before a rebuild, with the
	 * rebuilt table's counter at 100 and its MAX(_id) at 100, gives finalSeq 120, so the next
	 * insert gets _id 121 instead of 101. The table name is concatenated into the SQL and the
	 * table needs an _id column; the callers pass only RECEIPT and RECEIPT_ITEM.
	 */
	private static void preserveAutoincrementSequence(SQLiteDatabase db, String table, long sequence) {
		long currentSeq = readAutoincrementSequence(db, table);
		long finalSeq = Math.max(sequence, currentSeq);
		try (Cursor c = db.rawQuery("SELECT COALESCE(MAX(_id), 0) FROM " + table, null)) {
			c.moveToFirst();
			finalSeq = Math.max(finalSeq, c.getLong(0));
		}

		// Nothing is written when the counter is already high enough, so a second call with the
		// same inputs leaves sqlite_sequence unchanged.
		if (finalSeq > currentSeq) {
			ContentValues values = new ContentValues();
			values.put("seq", finalSeq);

			// update returns the number of changed rows. 0 means the table has no sqlite_sequence
			// row yet, for example after an empty table was rebuilt, so a row is inserted with the
			// name added to the same values. insertOrThrow throws if that insert fails instead of
			// returning -1.
			if (db.update("sqlite_sequence", values, "name = ?", new String[]{table}) == 0) {
				values.put("name", table);
				db.insertOrThrow("sqlite_sequence", null, values);
			}
		}
	}

	/**
	 * Creates a partial unique index on PAYMENT over the receipt and payment integration ids. IF
	 * NOT EXISTS turns a repeated call into a no-op, so the method can also run outside the
	 * upgrade. migrateTo138 calls it only after PAYMENT has the IS_DELETED column that the index
	 * clause names.
	 */
	public static void createManualIndexes(SQLiteDatabase db) {
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_PAYMENT_RECEIPT_TYPE_ACTIVE' ON 'PAYMENT' ('RECEIPT_INTEGRATION_ID', 'PAYMENT_INTEGRATION_ID') WHERE 'IS_DELETED' = 0;");
	}

	/**
	 * Migration for database version 8
	 */
	private static void migrateTo8(SQLiteDatabase db) {
		try {
			// Empties FISCAL_REQ_RESP. An error is only logged, so the upgrade carries on with the
			// next step even if the table could not be emptied.
			db.execSQL("DELETE FROM FISCAL_REQ_RESP;");
		} catch (Exception e) {
			LoggingUtil.e("migrateTo8", e.getMessage(), e);
		}
	}

	/**
	 * Migration for database version 9
	 */
	private static void migrateTo9(SQLiteDatabase db) {
		// The column add sits outside the try, so its failure ends the upgrade. The fill below,
		// which gives existing receipts COPY_NUMBER 1, is only logged if it fails.
		db.execSQL("ALTER TABLE 'RECEIPT' ADD 'COPY_NUMBER' INTEGER;");
		try {
			db.execSQL("UPDATE 'RECEIPT' SET 'COPY_NUMBER'=1;");
		} catch (Exception e) {
			LoggingUtil.e("migrateTo9", e.getMessage(), e);
		}
	}

	/**
	 * Migration for database version 12
	 */
	private static void migrateTo12(SQLiteDatabase db) {
	}

	/**
	 * Migration for database version 17
	 */
	private static void migrateTo17(SQLiteDatabase db) {
		// This is the pattern most of the following steps share. setTransactionSuccessful is
		// reached only after every statement succeeded. endTransaction in the finally then
		// commits, and otherwise rolls back. The outer catch logs and rethrows, so doMigration
		// stops at this step with none of its statements committed.
		try {
			db.beginTransaction();
			try {
				// Receipts are moved from state _id 6 to state _id 5 before the delete below
				// removes a RECEIPT_STATE row by integration id, so no receipt is left on state 6
				// when the step commits.
				db.execSQL("UPDATE RECEIPT SET RECEIPT_STATE_ID = '5' WHERE RECEIPT_STATE_ID = '6';");
				db.execSQL("DELETE FROM RECEIPT_STATE WHERE INTEGRATION_ID = 'd4d7065d-38d0-4663-b8c5-c67bf0202e61';");
				// SQLite's ALTER TABLE ADD appends the column at the end of the table, and
				// existing rows read NULL in it because no default is given.
				db.execSQL("ALTER TABLE 'RESOURCE' ADD 'KDS_TYPE_INTEGRATION_ID' TEXT;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'KDS_TYPE_INTEGRATION_ID' TEXT;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'NOTE' TEXT;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo17", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 20
	 */
	private static void migrateTo20(SQLiteDatabase db) {
		// There is no transaction here: the single ALTER either applies or throws, and the
		// exception is not caught in this method.
		db.execSQL("ALTER TABLE 'RECEIPT' ADD 'SIG_CODE_FULL' TEXT;");
	}

	/**
	 * Migration for database version 25
	 */
	private static void migrateTo25(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE 'POS_USER' ADD 'POS_CODE' TEXT;");
				db.execSQL("ALTER TABLE 'POS_USER' ADD 'PIN' TEXT;");

				// Adds the TAX_TYPE row with id 4 that initDb writes for fresh databases. If the
				// table already holds a conflicting row, this insert fails and the whole step
				// rolls back.
				db.execSQL("INSERT INTO TAX_TYPE VALUES(4, '39b732e0-76a9-4290-8480-8668bb43bacc', 'REVERSE_CHARGE');");

				db.execSQL("ALTER TABLE 'RESOURCE' ADD 'REVERSE_CHARGE_QTY' REAL;");
				db.execSQL("ALTER TABLE 'RESOURCE' ADD 'REVERSE_CHARGE_ID' INTEGER;");

				db.execSQL("ALTER TABLE 'TAX' ADD 'AMOUNT' REAL;");

				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'REVERSE_CHARGE' REAL;");

				// The tax percentage and reverse charge columns start as NULL for every existing
				// receipt item; nothing in this step fills them in.
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'VAT_TAX_PERCENT' REAL;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'CONSUMPTION_TAX_PERCENT' REAL;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'OTHER_TAX_PERCENT' REAL;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'REVERSE_CHARGE_AMOUNT' REAL;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'REVERSE_CHARGE_QTY' REAL;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'REVERSE_CHARGE' REAL;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'RESOURCE_REVERSE_CHARGE_ID' INTEGER;");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo25", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 28
	 */
	private static void migrateTo28(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// POS_PAYMENT_DATA gets a unique index on INTEGRATION_ID.
				// RECEIPT.POS_PAYMENT_DATA_ID, added below, points at its _id. migrateTo71 later
				// copies these rows into PAYMENT and drops the table.
				db.execSQL("CREATE TABLE 'POS_PAYMENT_DATA' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'INTEGRATION_ID' TEXT NOT NULL, 'OBJECT_TYPE' TEXT, 'REQUEST' TEXT, 'RESPONSE' TEXT);");
				db.execSQL("CREATE UNIQUE INDEX IDX_POS_PAYMENT_DATA_INTEGRATION_ID ON POS_PAYMENT_DATA (INTEGRATION_ID);");

				// No index besides the primary key is created for EVENT_LOG in this step.
				db.execSQL("CREATE TABLE 'EVENT_LOG' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT,'EVENT_KEY' TEXT,'DATA' TEXT,'TIMESTAMP' INTEGER,'SYNC_REQUIRED' INTEGER);");

				// IS_PAYED and POS_PAYMENT_DATA_ID start as NULL on existing receipts. The
				// migrateTo58 rebuild keeps both, and migrateTo71 removes them from RECEIPT after
				// moving their data into PAYMENT.
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'IS_PAYED' INTEGER;");
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'POS_PAYMENT_DATA_ID' INTEGER;");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo28", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 32
	 */
	private static void migrateTo32(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Even this single column add goes through the transaction pattern, so its failure
				// is logged and rethrown like that of the larger steps.
				db.execSQL("ALTER TABLE 'POS_USER' ADD 'DISABLED_AUTH_OPERATIONS' TEXT;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo32", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 34
	 */
	private static void migrateTo34(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Two payment types are added with an empty NAME, RS_CODE 'O' and
				// REGISTRATION_WITH_RS_REQUIRED 1. migrateTo37 gives them ORDER_NUM 5 and 6, and
				// migrateTo39 fills in their names or deletes them.
				db.execSQL(String.format("insert into PAYMENT_TYPE(INTEGRATION_ID, NAME, RS_CODE, REGISTRATION_WITH_RS_REQUIRED) values('%s', '', 'O', 1);", "b257f182-a022-46a3-a9f5-74609505aa4d".toLowerCase()));
				db.execSQL(String.format("insert into PAYMENT_TYPE(INTEGRATION_ID, NAME, RS_CODE, REGISTRATION_WITH_RS_REQUIRED) values('%s', '', 'O', 1);", "9212530c-5205-46f4-a128-2c58a5d1fdaf".toLowerCase()));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo34", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 37
	 */
	private static void migrateTo37(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// ORDER_NUM starts as NULL. The updates below number the known types 0 to 6 by
				// integration id. An id with no row simply updates nothing, and a type not listed
				// keeps NULL.
				db.execSQL("ALTER TABLE 'PAYMENT_TYPE' ADD 'ORDER_NUM' INTEGER;");

				// String.format writes the int as decimal text, so the SQL reads, for example, set
				// ORDER_NUM = 0 for the first integration id.
				db.execSQL(String.format("update PAYMENT_TYPE set ORDER_NUM = %s where INTEGRATION_ID='%s';", 0, "2248f00a-3e9c-4ca9-b7c7-672a09edc99f"));
				db.execSQL(String.format("update PAYMENT_TYPE set ORDER_NUM = %s where INTEGRATION_ID='%s';", 1, "1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a"));
				db.execSQL(String.format("update PAYMENT_TYPE set ORDER_NUM = %s where INTEGRATION_ID='%s';", 2, "5d2ce625-2450-43a1-ac57-0e5b18f4488f"));
				db.execSQL(String.format("update PAYMENT_TYPE set ORDER_NUM = %s where INTEGRATION_ID='%s';", 3, "04f6b92f-d42c-4cbd-a2aa-b68b29e23f85"));
				db.execSQL(String.format("update PAYMENT_TYPE set ORDER_NUM = %s where INTEGRATION_ID='%s';", 4, "69b30c23-9d07-47f3-bf55-1b3327c296d6"));
				db.execSQL(String.format("update PAYMENT_TYPE set ORDER_NUM = %s where INTEGRATION_ID='%s';", 5, "b257f182-a022-46a3-a9f5-74609505aa4d"));
				db.execSQL(String.format("update PAYMENT_TYPE set ORDER_NUM = %s where INTEGRATION_ID='%s';", 6, "9212530c-5205-46f4-a128-2c58a5d1fdaf"));

				// The type added here follows the numbered ones with ORDER_NUM 7, and migrateTo38
				// continues with 8.
				db.execSQL(String.format("insert into PAYMENT_TYPE(INTEGRATION_ID, NAME, RS_CODE, REGISTRATION_WITH_RS_REQUIRED, ORDER_NUM) values('%s', '', 'O', 1, 7);", "5c90ce17-4eef-4cfd-963c-514b0b4edaf8".toLowerCase()));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo37", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 38
	 */
	private static void migrateTo38(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				db.execSQL(String.format("insert into PAYMENT_TYPE(INTEGRATION_ID, NAME, RS_CODE, REGISTRATION_WITH_RS_REQUIRED, ORDER_NUM) values('%s', '', 'O', 1, 8);", "fde75da9-9333-4fef-b82e-5d25b79b80c7".toLowerCase()));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo38", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 39
	 */
	private static void migrateTo39(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// The two fiscalization columns are declared DATE, which gives them NUMERIC
				// affinity. migrateTo58 redeclares them INTEGER, and migrateTo71 merges them into
				// FISCALIZATION_DATE_TIME.
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'FISCALIZATION_DATE' DATE;");
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'FISCALIZATION_TIME' DATE;");
				db.execSQL("ALTER TABLE 'PAYMENT_TYPE' ADD 'PARENT_INTEGRATION_ID' TEXT;");
				db.execSQL("ALTER TABLE 'PAYMENT_TYPE' ADD 'IS_ACTIVE' INTEGER;");

				// Display names are set per integration id through ContentValues, so the text,
				// including non-ASCII letters, is bound as a value rather than quoted into the
				// SQL. A fresh ContentValues is used for each update so that no earlier column
				// rides along.
				ContentValues values = new ContentValues();
				values.put("NAME", "Gotovina");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = '2248f00a-3e9c-4ca9-b7c7-672a09edc99f'", null);
				values = new ContentValues();
				values.put("NAME", "Kartica");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = '1f5cdb7e-3a6c-4aa3-b9f9-36564ee6574a'", null);
				values = new ContentValues();
				values.put("NAME", "Ček");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = '5d2ce625-2450-43a1-ac57-0e5b18f4488f'", null);
				values = new ContentValues();
				values.put("NAME", "Transakcijski račun");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = '04f6b92f-d42c-4cbd-a2aa-b68b29e23f85'", null);
				values = new ContentValues();
				values.put("NAME", "Ostalo");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = '69b30c23-9d07-47f3-bf55-1b3327c296d6'", null);

				values = new ContentValues();
				values.put("NAME", "Keks");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = 'b257f182-a022-46a3-a9f5-74609505aa4d'", null);

				values = new ContentValues();
				values.put("NAME", "Settle");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = '9212530c-5205-46f4-a128-2c58a5d1fdaf'", null);

				values = new ContentValues();
				values.put("NAME", "Kripto");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = '5c90ce17-4eef-4cfd-963c-514b0b4edaf8'", null);

				values = new ContentValues();
				values.put("NAME", "PayCek");
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = 'fde75da9-9333-4fef-b82e-5d25b79b80c7'", null);

				// The first update makes active every row whose INTEGRATION_ID is set and differs
				// from the excluded id. The next update sets that one row inactive, so afterwards
				// those rows all hold a non-NULL IS_ACTIVE.
				values = new ContentValues();
				values.put("IS_ACTIVE", 1);
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID != '5d2ce625-2450-43a1-ac57-0e5b18f4488f'", null);

				values = new ContentValues();
				values.put("IS_ACTIVE", 0);
				db.update("PAYMENT_TYPE", values, "INTEGRATION_ID = '5d2ce625-2450-43a1-ac57-0e5b18f4488f'", null);

				// Each optional payment type is deleted only when no receipt uses it and its
				// merchant-id parameter equals ''. The inner join drops receipts with a NULL
				// PAYMENT_TYPE_ID, so the NOT IN list holds no NULL; a NULL in the list would make
				// NOT IN not true for every row. If the parameter row is missing, the subquery
				// yields NULL, NULL = '' is not true, and the type is kept.
				db.delete("PAYMENT_TYPE",
						"INTEGRATION_ID = 'b257f182-a022-46a3-a9f5-74609505aa4d' AND _id NOT IN (SELECT r.PAYMENT_TYPE_ID FROM PAYMENT_TYPE p INNER JOIN RECEIPT r ON (p._id = r.PAYMENT_TYPE_ID)) AND (SELECT VALUE FROM PARAMETER WHERE KEY = 'keks_pay_merchant_id') = ''",
						null);
				db.delete("PAYMENT_TYPE",
						"INTEGRATION_ID = '9212530c-5205-46f4-a128-2c58a5d1fdaf' AND _id NOT IN (SELECT r.PAYMENT_TYPE_ID FROM PAYMENT_TYPE p INNER JOIN RECEIPT r ON (p._id = r.PAYMENT_TYPE_ID)) AND (SELECT VALUE FROM PARAMETER WHERE KEY = 'settle_merchant_id') = ''",
						null);
				db.delete("PAYMENT_TYPE",
						"INTEGRATION_ID = '5c90ce17-4eef-4cfd-963c-514b0b4edaf8' AND _id NOT IN (SELECT r.PAYMENT_TYPE_ID FROM PAYMENT_TYPE p INNER JOIN RECEIPT r ON (p._id = r.PAYMENT_TYPE_ID)) AND (SELECT VALUE FROM PARAMETER WHERE KEY = 'fima_merchant_id') = ''",
						null);
				db.delete("PAYMENT_TYPE",
						"INTEGRATION_ID = 'fde75da9-9333-4fef-b82e-5d25b79b80c7' AND _id NOT IN (SELECT r.PAYMENT_TYPE_ID FROM PAYMENT_TYPE p INNER JOIN RECEIPT r ON (p._id = r.PAYMENT_TYPE_ID)) AND (SELECT VALUE FROM PARAMETER WHERE KEY = 'paycek_merchant_id') = ''",
						null);


				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo39", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 40
	 */
	private static void migrateTo40(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// ORDER_LOCATION and KDS_CONNECTION_INFO each get a unique index on
				// INTEGRATION_ID. migrateTo58 rebuilds both tables and creates their indexes again
				// under the names used there.
				db.execSQL("CREATE TABLE 'ORDER_LOCATION' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'INTEGRATION_ID' TEXT NOT NULL, 'NAME' TEXT NOT NULL, 'ORDER' INTEGER);");
				db.execSQL("CREATE UNIQUE INDEX IDX_ORDER_LOCATION_INTEGRATION_ID ON ORDER_LOCATION (INTEGRATION_ID);");

				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'ORDER_LOCATION_ID' INTEGER;");

				// SQLite accepts a new NOT NULL column only with a non-NULL default, so existing
				// resources get IS_PRICE_CHANGE_ENABLED 0 here. The NOT NULL copy in migrateTo58
				// relies on that value.
				db.execSQL("ALTER TABLE 'RESOURCE' ADD 'IS_PRICE_CHANGE_ENABLED' INTEGER NOT NULL default 0;");

				// DOUBLE gives these columns REAL affinity; they start as NULL for existing
				// receipts.
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'CASH_RECEIVED' DOUBLE;");
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'CASH_CHANGE' DOUBLE;");

				db.execSQL("CREATE TABLE 'KDS_CONNECTION_INFO' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'INTEGRATION_ID' TEXT NOT NULL, 'IP_ADDRESS' TEXT NOT NULL, 'PORT' INTEGER, 'IS_ACTIVE' INTEGER NOT NULL);");
				db.execSQL("CREATE UNIQUE INDEX IDX_KDS_CONNECTION__INFO_INTEGRATION_ID ON KDS_CONNECTION_INFO (INTEGRATION_ID);");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo40", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 43
	 */
	private static void migrateTo43(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// FISCAL_PERIOD_TRANSACTION refers to FISCAL_PERIOD through a declared foreign
				// key. SQLite checks such a key only when foreign key enforcement is switched on,
				// and nothing in this class switches it on.
				db.execSQL("CREATE TABLE 'FISCAL_PERIOD_TRANSACTION'('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'INTEGRATION_ID' TEXT NOT NULL, 'FISCAL_PERIOD_ID' INTEGER, " +
						"'ZK' TEXT, 'JIR' TEXT, 'DATE_TIME' DATE, 'OPERATION' TEXT, 'AMOUNT' DOUBLE, 'FISCAL_STATE' TEXT, 'REMARK' TEXT, " +
						"FOREIGN KEY ('FISCAL_PERIOD_ID') REFERENCES 'FISCAL_PERIOD'('_id'))");
				// This index name mentions FISCAL_PERIOD but sits on FISCAL_PERIOD_TRANSACTION. It
				// disappears when migrateTo58 drops that table, which is what lets migrateTo58
				// reuse the name for an index on FISCAL_PERIOD.
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_FISCAL_PERIOD_INTEGRATION_ID' ON 'FISCAL_PERIOD_TRANSACTION' ('INTEGRATION_ID');");
				db.execSQL("ALTER TABLE 'FISCAL_PERIOD' ADD 'FOR_PERIOD' TEXT;");
				// NOT NULL with default 0 fills IS_PERIOD_CLOSED for existing periods, which the
				// NOT NULL column in the migrateTo58 copy needs.
				db.execSQL("ALTER TABLE 'FISCAL_PERIOD' ADD 'IS_PERIOD_CLOSED' INTEGER NOT NULL default 0;");

				// COUNTRY starts with NOT NULL LABEL and CODE; migrateTo58 relaxes both.
				// PARTNER.COUNTRY_ID, added below, refers to COUNTRY._id.
				db.execSQL("CREATE TABLE 'COUNTRY' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'INTEGRATION_ID' TEXT NOT NULL, 'LABEL' TEXT NOT NULL, 'CODE' TEXT NOT NULL);");
				db.execSQL("CREATE UNIQUE INDEX IDX_COUNTRY_INTEGRATION_ID ON COUNTRY (INTEGRATION_ID);");
				db.execSQL("ALTER TABLE 'PARTNER' ADD 'COUNTRY_ID' INTEGER;");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo43", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 44
	 */
	private static void migrateTo44(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Only an SQLiteException from this one ALTER is caught, logged and swallowed, so
				// the step still commits when the column cannot be added, for example because it
				// already exists. Any other exception reaches the outer catch and is rethrown.
				try {
					db.execSQL("ALTER TABLE 'FISCAL_PERIOD_TRANSACTION' ADD 'SYNC_REQUIRED' INTEGER;");
				} catch (SQLiteException e) {
					LoggingUtil.e("migrateTo44", e.getMessage(), e);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo44", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 50
	 */
	private static void migrateTo50(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// The quoted column name keeps its trailing space, so the column is literally
				// named "IS_CASH_PAYMENT_TYPE " with the space. migrateTo58 reads it as
				// [IS_CASH_PAYMENT_TYPE ] to copy it.
				db.execSQL("ALTER TABLE 'PAYMENT_TYPE' ADD 'IS_CASH_PAYMENT_TYPE ' INTEGER;");
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'PAPER_INVOICE_NUMBER' TEXT;");
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'SW_VERSION' TEXT;");

				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'EXEMPT_OF_VAT_CODE' TEXT;");
				db.execSQL("ALTER TABLE 'RESOURCE' ADD 'EXEMPT_OF_VAT_CODE' TEXT;");

				// This first TAX_EXEMPTION has five columns and no INTEGRATION_ID. migrateTo109
				// drops it and creates it again with INTEGRATION_ID, so the rows inserted below
				// are replaced there.
				db.execSQL("CREATE TABLE 'TAX_EXEMPTION' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'CODE' TEXT NOT NULL, 'NAME' TEXT NOT NULL, 'COUNTRY' TEXT NOT NULL, 'IS_ACTIVE' INTEGER NOT NULL);");
				db.execSQL("CREATE UNIQUE INDEX IDX_TAX_EXEMPTION__id ON TAX_EXEMPTION (_id);");

				// The rows carry explicit ids 1 to 7 in table column order; row 8 follows in
				// migrateTo67.
				db.execSQL("insert into TAX_EXEMPTION values(1, 'VAT_CL17', 'Mjesto prometa usluga', 'MNE', 1);");
				db.execSQL("insert into TAX_EXEMPTION values(2, 'VAT_CL20',  'Poreska osnovica i ispravka poreske osnovice', 'MNE', 1);");
				db.execSQL("insert into TAX_EXEMPTION values(3, 'VAT_CL26',  'Oslobođenja od javnog interesa', 'MNE', 1);");
				db.execSQL("insert into TAX_EXEMPTION values(4, 'VAT_CL27',  'Ostala oslobođenja', 'MNE', 1);");
				db.execSQL("insert into TAX_EXEMPTION values(5, 'VAT_CL28',  'Oslobođenja kod uvoza proizvoda', 'MNE', 1);");
				db.execSQL("insert into TAX_EXEMPTION values(6, 'VAT_CL29',  'Oslobođenja kod privremenog uvoza proizvoda', 'MNE', 1);");
				db.execSQL("insert into TAX_EXEMPTION values(7, 'VAT_CL30',  'Posebna oslobođenja', 'MNE', 1);");

				// ALPHA3_CODE starts as NULL and is carried over by the COUNTRY rebuild in
				// migrateTo58; POS_USER.RS_CODE also starts as NULL.
				db.execSQL("ALTER TABLE 'COUNTRY' ADD 'ALPHA3_CODE' TEXT;");
				db.execSQL("ALTER TABLE 'POS_USER' ADD 'RS_CODE' TEXT;");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo50", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 58
	 */
	private static void migrateTo58(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// Every table below is rebuilt the same way, because SQLite's ALTER TABLE cannot
				// change a column's type or constraints. The new layout is created under a _TEMP
				// name, every row is copied with its _id, the old table is dropped and the new one
				// is renamed. Copying _id keeps references from other tables, such as
				// RECEIPT_ITEM.RECEIPT_ID, pointing at the same rows. A column left out of both
				// lists is lost.
				db.execSQL("CREATE TABLE COUNTRY_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, LABEL TEXT, CODE TEXT, ALPHA3_CODE TEXT)");
				db.execSQL("INSERT INTO COUNTRY_TEMP(_id, INTEGRATION_ID, LABEL, CODE, ALPHA3_CODE) SELECT _id, INTEGRATION_ID, LABEL, CODE, ALPHA3_CODE FROM COUNTRY;");
				// Dropping a table also drops its indexes, which is why the unique indexes are
				// created again at the end of this step.
				db.execSQL("DROP TABLE COUNTRY;");
				db.execSQL("ALTER TABLE COUNTRY_TEMP RENAME TO COUNTRY;");

				// ORDER is an SQL keyword, so it is bracketed as [ORDER]. IS_CLOSED and
				// IS_PERIOD_CLOSED are NOT NULL here, so the copy fails, and the whole step rolls
				// back, if an existing period holds NULL in either column.
				db.execSQL("CREATE TABLE FISCAL_PERIOD_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, OPEN_TIME INTEGER, CLOSE_TIME INTEGER, [ORDER] INTEGER, DEPOSIT REAL, IS_CLOSED INTEGER NOT NULL, SYNC_REQUIRED INTEGER, FOR_PERIOD TEXT, IS_PERIOD_CLOSED INTEGER NOT NULL)");
				db.execSQL("INSERT INTO FISCAL_PERIOD_TEMP(_id, INTEGRATION_ID, OPEN_TIME, CLOSE_TIME, [ORDER], DEPOSIT, IS_CLOSED, SYNC_REQUIRED, FOR_PERIOD, IS_PERIOD_CLOSED) SELECT _id, INTEGRATION_ID, OPEN_TIME, CLOSE_TIME, [ORDER], DEPOSIT, IS_CLOSED, SYNC_REQUIRED, FOR_PERIOD, IS_PERIOD_CLOSED FROM FISCAL_PERIOD;");
				db.execSQL("DROP TABLE FISCAL_PERIOD;");
				db.execSQL("ALTER TABLE FISCAL_PERIOD_TEMP RENAME TO FISCAL_PERIOD;");

				// The receipt layout keeps every column added by earlier steps. It declares
				// FISCALIZATION_DATE and FISCALIZATION_TIME as INTEGER and the cash columns as
				// REAL. ADDITIONAL_DISCOUNT_PERCENT, RECEIPT_STATE_ID and POS_USER_ID are NOT
				// NULL, so the copy fails on a receipt that holds NULL in any of them.
				db.execSQL("CREATE TABLE RECEIPT_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, RECEIPT_ORDER INTEGER, RECEIPT_NUMBER TEXT, DATE INTEGER, TIME INTEGER, JIR TEXT, ZK TEXT, NET_AMOUNT REAL, DISCOUNT REAL, ADDITIONAL_DISCOUNT REAL, NET_AMOUNT_WITH_DISCOUNT REAL, VAT_TAX REAL, CONSUMPTION_TAX REAL, OTHER_TAX REAL, TOTAL REAL, LAST_FISCALIZATION_ATTEMPT_DATE INTEGER, SYNC_REQUIRED INTEGER, PRINT_REMARK TEXT, ADDITIONAL_DISCOUNT_PERCENT REAL NOT NULL, COPY_NUMBER INTEGER, SIG_CODE_FULL TEXT, FISCALIZATION_DATE INTEGER, FISCALIZATION_TIME INTEGER, CASH_RECEIVED REAL, CASH_CHANGE REAL, SW_VERSION TEXT, RECEIPT_STATE_ID INTEGER NOT NULL, POS_USER_ID INTEGER NOT NULL, PAYMENT_TYPE_ID INTEGER, CANCELED_BY_RECEIPT_ID INTEGER, PARTNER_ID INTEGER, REVERSE_CHARGE REAL, IS_PAYED INTEGER, POS_PAYMENT_DATA_ID INTEGER, ORDER_LOCATION_ID INTEGER, PAPER_INVOICE_NUMBER TEXT)");
				db.execSQL("INSERT INTO RECEIPT_TEMP(_id, INTEGRATION_ID, RECEIPT_ORDER, RECEIPT_NUMBER, DATE, TIME, JIR, ZK, NET_AMOUNT, DISCOUNT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, LAST_FISCALIZATION_ATTEMPT_DATE, SYNC_REQUIRED, PRINT_REMARK, ADDITIONAL_DISCOUNT_PERCENT, COPY_NUMBER, SIG_CODE_FULL, FISCALIZATION_DATE, FISCALIZATION_TIME, CASH_RECEIVED, CASH_CHANGE, SW_VERSION, RECEIPT_STATE_ID, POS_USER_ID, PAYMENT_TYPE_ID, CANCELED_BY_RECEIPT_ID, PARTNER_ID, REVERSE_CHARGE, IS_PAYED, POS_PAYMENT_DATA_ID, ORDER_LOCATION_ID, PAPER_INVOICE_NUMBER) SELECT _id, INTEGRATION_ID, RECEIPT_ORDER, RECEIPT_NUMBER, DATE, TIME, JIR, ZK, NET_AMOUNT, DISCOUNT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, LAST_FISCALIZATION_ATTEMPT_DATE, SYNC_REQUIRED, PRINT_REMARK, ADDITIONAL_DISCOUNT_PERCENT, COPY_NUMBER, SIG_CODE_FULL, FISCALIZATION_DATE, FISCALIZATION_TIME, CASH_RECEIVED, CASH_CHANGE, SW_VERSION, RECEIPT_STATE_ID, POS_USER_ID, PAYMENT_TYPE_ID, CANCELED_BY_RECEIPT_ID, PARTNER_ID, REVERSE_CHARGE, IS_PAYED, POS_PAYMENT_DATA_ID, ORDER_LOCATION_ID, PAPER_INVOICE_NUMBER FROM RECEIPT;");
				db.execSQL("DROP TABLE RECEIPT;");
				db.execSQL("ALTER TABLE RECEIPT_TEMP RENAME TO RECEIPT;");

				// IS_ACTIVE becomes NOT NULL, which migrateTo39 prepared by setting it on the rows
				// present then. The spaced IS_CASH_PAYMENT_TYPE column from migrateTo50 is copied
				// into IS_ME_CASH_PAYMENT_TYPE.
				db.execSQL("CREATE TABLE PAYMENT_TYPE_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, NAME TEXT, RS_CODE TEXT, REGISTRATION_WITH_RS_REQUIRED INTEGER, ORDER_NUM INTEGER, PARENT_INTEGRATION_ID TEXT, IS_ACTIVE INTEGER NOT NULL, IS_ME_CASH_PAYMENT_TYPE INTEGER)");
				db.execSQL("INSERT INTO PAYMENT_TYPE_TEMP(_id, INTEGRATION_ID, NAME, RS_CODE, REGISTRATION_WITH_RS_REQUIRED, ORDER_NUM, PARENT_INTEGRATION_ID, IS_ACTIVE, IS_ME_CASH_PAYMENT_TYPE) SELECT _id, INTEGRATION_ID, NAME, RS_CODE, REGISTRATION_WITH_RS_REQUIRED, ORDER_NUM, PARENT_INTEGRATION_ID, IS_ACTIVE, [IS_CASH_PAYMENT_TYPE ] FROM PAYMENT_TYPE;");
				db.execSQL("DROP TABLE PAYMENT_TYPE;");
				db.execSQL("ALTER TABLE PAYMENT_TYPE_TEMP RENAME TO PAYMENT_TYPE;");

				db.execSQL("CREATE TABLE FISCAL_PERIOD_TRANSACTION_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, FISCAL_PERIOD_ID INTEGER, DATE_TIME INTEGER, OPERATION TEXT, AMOUNT REAL, FISCAL_STATE TEXT, SYNC_REQUIRED INTEGER, JIR TEXT, ZK TEXT, REMARK TEXT)");
				db.execSQL("INSERT INTO FISCAL_PERIOD_TRANSACTION_TEMP(_id, INTEGRATION_ID, FISCAL_PERIOD_ID, DATE_TIME, OPERATION, AMOUNT, FISCAL_STATE, SYNC_REQUIRED, JIR, ZK, REMARK) SELECT _id, INTEGRATION_ID, FISCAL_PERIOD_ID, DATE_TIME, OPERATION, AMOUNT, FISCAL_STATE, SYNC_REQUIRED, JIR, ZK, REMARK FROM FISCAL_PERIOD_TRANSACTION;");
				db.execSQL("DROP TABLE FISCAL_PERIOD_TRANSACTION;");
				db.execSQL("ALTER TABLE FISCAL_PERIOD_TRANSACTION_TEMP RENAME TO FISCAL_PERIOD_TRANSACTION;");

				// NAME of ORDER_LOCATION and IP_ADDRESS of KDS_CONNECTION_INFO lose their NOT NULL
				// constraint; the other columns keep their types.
				db.execSQL("CREATE TABLE ORDER_LOCATION_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, NAME TEXT, [ORDER] INTEGER)");
				db.execSQL("INSERT INTO ORDER_LOCATION_TEMP(_id, INTEGRATION_ID, NAME, [ORDER]) SELECT _id, INTEGRATION_ID, NAME, [ORDER] FROM ORDER_LOCATION;");
				db.execSQL("DROP TABLE ORDER_LOCATION;");
				db.execSQL("ALTER TABLE ORDER_LOCATION_TEMP RENAME TO ORDER_LOCATION;");

				db.execSQL("CREATE TABLE KDS_CONNECTION_INFO_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, IP_ADDRESS TEXT, PORT INTEGER, IS_ACTIVE INTEGER NOT NULL)");
				db.execSQL("INSERT INTO KDS_CONNECTION_INFO_TEMP(_id, INTEGRATION_ID, IP_ADDRESS, PORT, IS_ACTIVE) SELECT _id, INTEGRATION_ID, IP_ADDRESS, PORT, IS_ACTIVE FROM KDS_CONNECTION_INFO;");
				db.execSQL("DROP TABLE KDS_CONNECTION_INFO;");
				db.execSQL("ALTER TABLE KDS_CONNECTION_INFO_TEMP RENAME TO KDS_CONNECTION_INFO;");

				// Resources keep all columns present at this version. IS_PRICE_CHANGE_ENABLED
				// stays NOT NULL and relies on the default 0 from migrateTo40 for old rows.
				db.execSQL("CREATE TABLE RESOURCE_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, NAME TEXT NOT NULL, CODE TEXT, BARCODE TEXT, RESOURCE_ORDER INTEGER NOT NULL, PRICE REAL NOT NULL, IS_EXEMPT_OF_VAT INTEGER NOT NULL, IS_ACTIVE INTEGER NOT NULL, KDS_TYPE_INTEGRATION_ID TEXT, MEASUREMENT_UNIT_ID INTEGER, VAT_TAX_ID INTEGER, CONSUMPTION_TAX_ID INTEGER, OTHER_TAX_ID INTEGER, RESOURCE_GROUP_ID INTEGER, REVERSE_CHARGE_QTY REAL, REVERSE_CHARGE_ID INTEGER, IS_PRICE_CHANGE_ENABLED INTEGER NOT NULL, EXEMPT_OF_VAT_CODE TEXT)");
				db.execSQL("INSERT INTO RESOURCE_TEMP(_id, INTEGRATION_ID, NAME, CODE, BARCODE, RESOURCE_ORDER, PRICE, IS_EXEMPT_OF_VAT, IS_ACTIVE, KDS_TYPE_INTEGRATION_ID, MEASUREMENT_UNIT_ID, VAT_TAX_ID, CONSUMPTION_TAX_ID, OTHER_TAX_ID, RESOURCE_GROUP_ID, REVERSE_CHARGE_QTY, REVERSE_CHARGE_ID, IS_PRICE_CHANGE_ENABLED, EXEMPT_OF_VAT_CODE) SELECT _id, INTEGRATION_ID, NAME, CODE, BARCODE, RESOURCE_ORDER, PRICE, IS_EXEMPT_OF_VAT, IS_ACTIVE, KDS_TYPE_INTEGRATION_ID, MEASUREMENT_UNIT_ID, VAT_TAX_ID, CONSUMPTION_TAX_ID, OTHER_TAX_ID, RESOURCE_GROUP_ID, REVERSE_CHARGE_QTY, REVERSE_CHARGE_ID, IS_PRICE_CHANGE_ENABLED, EXEMPT_OF_VAT_CODE FROM RESOURCE;");
				db.execSQL("DROP TABLE RESOURCE;");
				db.execSQL("ALTER TABLE RESOURCE_TEMP RENAME TO RESOURCE;");

				// IF NOT EXISTS turns each of these into a no-op when an index with that name is
				// still present, as with IDX_TAX_EXEMPTION__id, whose table is not rebuilt here.
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_FISCAL_PERIOD_TRANSACTION_INTEGRATION_ID' ON 'FISCAL_PERIOD_TRANSACTION' ('INTEGRATION_ID');");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_PAYMENT_TYPE_INTEGRATION_ID' ON 'PAYMENT_TYPE' ('INTEGRATION_ID');");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_RECEIPT_INTEGRATION_ID' ON 'RECEIPT' ('INTEGRATION_ID');");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_TAX_EXEMPTION__id' ON 'TAX_EXEMPTION' ('_id');");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_KDS_CONNECTION_INFO_INTEGRATION_ID' ON 'KDS_CONNECTION_INFO' ('INTEGRATION_ID');");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_ORDER_LOCATION_INTEGRATION_ID' ON 'ORDER_LOCATION' ('INTEGRATION_ID');");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_RESOURCE_INTEGRATION_ID' ON 'RESOURCE' ('INTEGRATION_ID');");
				// These two statements have no IF NOT EXISTS, so no index of the same name may
				// exist. IDX_COUNTRY_INTEGRATION_ID from migrateTo43 went away when COUNTRY was
				// dropped above, and IDX_FISCAL_PERIOD_INTEGRATION_ID went away with the old
				// FISCAL_PERIOD_TRANSACTION. Moving these lines above those drops would make the
				// step fail.
				db.execSQL("CREATE UNIQUE INDEX 'IDX_COUNTRY_INTEGRATION_ID' ON 'COUNTRY' ('INTEGRATION_ID');");
				db.execSQL("CREATE UNIQUE INDEX 'IDX_FISCAL_PERIOD_INTEGRATION_ID' ON 'FISCAL_PERIOD' ('INTEGRATION_ID');");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo58", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 64
	 */
	private static void migrateTo64(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// CORRECTED_BY_RECEIPT_ID starts as NULL for existing receipts.
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'CORRECTED_BY_RECEIPT_ID' INTEGER;");

				// Adds the same 'Cancellation' state that initDb writes for a fresh database,
				// using the lowercased constant. Its _id is whatever SQLite assigns.
				db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Cancellation');", UUID_RECEIPT_STATE_CANCELLATION.toLowerCase()));

				// A receipt becomes a cancellation when another receipt names it in
				// CANCELED_BY_RECEIPT_ID. Example: receipt 10 with CANCELED_BY_RECEIPT_ID 11 makes
				// receipt 11 take the 'Cancellation' state, while receipt 10 keeps its own. NULL
				// entries in the subquery list match nothing. The state is found by NAME, so this
				// relies on that name being unique in RECEIPT_STATE at this version.
				db.execSQL("UPDATE RECEIPT SET RECEIPT_STATE_ID = (SELECT _id FROM RECEIPT_STATE WHERE NAME = 'Cancellation') WHERE _id in (SELECT CANCELED_BY_RECEIPT_ID FROM RECEIPT);");

				// Both ROUND calls keep two decimal places; for example, a deposit of 12.3456
				// becomes 12.35.
				db.execSQL("UPDATE FISCAL_PERIOD SET DEPOSIT = ROUND(DEPOSIT, 2);");
				db.execSQL("UPDATE FISCAL_PERIOD_TRANSACTION SET AMOUNT = ROUND(AMOUNT, 2);");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo64", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 67
	 */
	private static void migrateTo67(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Row 8 continues the explicit ids 1 to 7 from migrateTo50; migrateTo109 later
				// rewrites all of these rows with integration ids.
				db.execSQL("insert into TAX_EXEMPTION values(8, 'VAT_CL44',  'Poseban postupak oporezivanja', 'MNE', 1);");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo67", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 71
	 */
	private static void migrateTo71(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// PAYMENT takes over the single payment that RECEIPT held so far (payment type,
				// paid flag and POS payment data). One receipt can now have several rows, each
				// distinguished by the unique pair of receipt and payment integration ids.
				db.execSQL("CREATE TABLE 'PAYMENT' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
						"'RECEIPT_INTEGRATION_ID' TEXT NOT NULL ,'PAYMENT_INTEGRATION_ID' TEXT NOT NULL " +
						",'AMOUNT' REAL NOT NULL,'DATE_TIME' INTEGER,'IS_PAID' INTEGER NOT NULL, 'OBJECT_TYPE' TEXT, 'REQUEST' TEXT, 'RESPONSE' TEXT)");

				db.execSQL("CREATE UNIQUE INDEX IDX_PAYMENT_RECEIPT_INTEGRATION_ID_PAYMENT_INTEGRATION_ID ON PAYMENT" +
						" (RECEIPT_INTEGRATION_ID,PAYMENT_INTEGRATION_ID)");

				// Creates one PAYMENT row per existing receipt, paid in full: its TOTAL, IS_PAID
				// 1, the integration id of its payment type, and its POS payment data. The LEFT
				// JOIN keeps receipts without POS data, with NULL OBJECT_TYPE, REQUEST and
				// RESPONSE. A receipt whose PAYMENT_TYPE_ID matches no type gives a NULL
				// PAYMENT_INTEGRATION_ID, which the NOT NULL column rejects, and the step rolls
				// back. This insert has to run before the receipt rebuild below, which removes
				// DATE, TIME and POS_PAYMENT_DATA_ID.
				db.execSQL("INSERT INTO 'PAYMENT' (RECEIPT_INTEGRATION_ID, PAYMENT_INTEGRATION_ID, AMOUNT, DATE_TIME, IS_PAID, OBJECT_TYPE, REQUEST, RESPONSE) SELECT r.INTEGRATION_ID, p.INTEGRATION_ID, r.TOTAL, cast(strftime('%s', (date(r.DATE/1000, 'unixepoch', 'localtime') || ' ' || time(datetime(r.TIME/1000, 'unixepoch')))) * 1000 as int), 1, pp.OBJECT_TYPE, pp.REQUEST, pp.RESPONSE FROM RECEIPT r LEFT JOIN PAYMENT_TYPE p ON r.PAYMENT_TYPE_ID = p._id LEFT JOIN POS_PAYMENT_DATA pp ON r.POS_PAYMENT_DATA_ID = pp._id");
				// POS_PAYMENT_DATA is dropped only after its rows were copied into PAYMENT above.
				db.execSQL("DROP TABLE POS_PAYMENT_DATA;");
				// The new receipt layout replaces DATE and TIME with DATE_TIME and the two
				// fiscalization columns with FISCALIZATION_DATE_TIME. It drops IS_PAYED and
				// POS_PAYMENT_DATA_ID and adds RS_DATA, RECEIPT_FISCAL_NUMBER, DOCUMENT_TYPE (NOT
				// NULL), ADDITIONAL_DATA and PARTNER_NOTE.
				db.execSQL("CREATE TABLE RECEIPT_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, RECEIPT_ORDER INTEGER, RECEIPT_NUMBER TEXT, DATE_TIME INTEGER, JIR TEXT, ZK TEXT, NET_AMOUNT REAL, DISCOUNT REAL, ADDITIONAL_DISCOUNT REAL, NET_AMOUNT_WITH_DISCOUNT REAL, VAT_TAX REAL, CONSUMPTION_TAX REAL, OTHER_TAX REAL, TOTAL REAL, SYNC_REQUIRED INTEGER, PRINT_REMARK TEXT, ADDITIONAL_DISCOUNT_PERCENT REAL NOT NULL, COPY_NUMBER INTEGER, SIG_CODE_FULL TEXT, FISCALIZATION_DATE_TIME INTEGER, CASH_RECEIVED REAL, CASH_CHANGE REAL, SW_VERSION TEXT, RECEIPT_STATE_ID INTEGER NOT NULL, POS_USER_ID INTEGER NOT NULL, PAYMENT_TYPE_ID INTEGER, CANCELED_BY_RECEIPT_ID INTEGER, PARTNER_ID INTEGER, REVERSE_CHARGE REAL, ORDER_LOCATION_ID INTEGER, PAPER_INVOICE_NUMBER TEXT, CORRECTED_BY_RECEIPT_ID INTEGER, RS_DATA TEXT, RECEIPT_FISCAL_NUMBER TEXT, DOCUMENT_TYPE INTEGER NOT NULL, ADDITIONAL_DATA TEXT, PARTNER_NOTE TEXT)");
				// date(DATE/1000, 'unixepoch', 'localtime') takes the local calendar day of DATE,
				// and time(datetime(TIME/1000, 'unixepoch')) takes the UTC time of day of TIME.
				// strftime('%s') reads the joined text as UTC seconds, and * 1000 - 3600000 gives
				// milliseconds lowered by 3600000. Example: day D and time 12:30:00 become D
				// 12:30:00 UTC in milliseconds, minus 3600000. A NULL part gives NULL. The PAYMENT
				// copy above has no subtraction, so the two timestamps differ by 3600000 ms.
				// RECEIPT_FISCAL_NUMBER takes the old RECEIPT_NUMBER, and DOCUMENT_TYPE is 1.
				db.execSQL("INSERT INTO RECEIPT_TEMP(_id, INTEGRATION_ID, RECEIPT_ORDER, RECEIPT_NUMBER, DATE_TIME, JIR, ZK, NET_AMOUNT, DISCOUNT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, SYNC_REQUIRED, PRINT_REMARK, ADDITIONAL_DISCOUNT_PERCENT, COPY_NUMBER, SIG_CODE_FULL, FISCALIZATION_DATE_TIME, CASH_RECEIVED, CASH_CHANGE, SW_VERSION, RECEIPT_STATE_ID, POS_USER_ID, PAYMENT_TYPE_ID, CANCELED_BY_RECEIPT_ID, PARTNER_ID, REVERSE_CHARGE, ORDER_LOCATION_ID, PAPER_INVOICE_NUMBER, CORRECTED_BY_RECEIPT_ID, RECEIPT_FISCAL_NUMBER, DOCUMENT_TYPE) SELECT _id, INTEGRATION_ID, RECEIPT_ORDER, RECEIPT_NUMBER, cast(strftime('%s', (date(DATE/1000, 'unixepoch', 'localtime') || ' ' || time(datetime(TIME/1000, 'unixepoch')))) * 1000 - 3600000 as int), JIR, ZK, NET_AMOUNT, DISCOUNT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, SYNC_REQUIRED, PRINT_REMARK, ADDITIONAL_DISCOUNT_PERCENT, COPY_NUMBER, SIG_CODE_FULL, cast(strftime('%s', (date(FISCALIZATION_DATE/1000, 'unixepoch', 'localtime') || ' ' || time(datetime(FISCALIZATION_TIME/1000, 'unixepoch')))) * 1000 - 3600000 as int), CASH_RECEIVED, CASH_CHANGE, SW_VERSION, RECEIPT_STATE_ID, POS_USER_ID, PAYMENT_TYPE_ID, CANCELED_BY_RECEIPT_ID, PARTNER_ID, REVERSE_CHARGE, ORDER_LOCATION_ID, PAPER_INVOICE_NUMBER, CORRECTED_BY_RECEIPT_ID, RECEIPT_NUMBER, 1 FROM RECEIPT;");
				db.execSQL("DROP TABLE RECEIPT;");
				db.execSQL("ALTER TABLE RECEIPT_TEMP RENAME TO RECEIPT;");

				// The drop removed the old receipt index, so it is created again on the new table.
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_RECEIPT_INTEGRATION_ID' ON 'RECEIPT' ('INTEGRATION_ID');");

				// TAX.RS_CODE and RECEIPT_ITEM.TAXES start as NULL.
				db.execSQL("ALTER TABLE 'TAX' ADD 'RS_CODE' TEXT;");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'TAXES' TEXT;");

				// RESOURCES_TAXES links resources to taxes, many to many. The unique index on
				// (RESOURCE_ID, TAX_ID) rejects the same pair twice. migrateTo77 later removes
				// pairs whose resource or tax row is gone.
				db.execSQL("CREATE TABLE 'RESOURCES_TAXES' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'RESOURCE_ID' INTEGER NOT NULL, 'TAX_ID' INTEGER NOT NULL);");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_RESOURCES_TAXES_RESOURCE_ID_TAX_ID' ON 'RESOURCES_TAXES' ('RESOURCE_ID', 'TAX_ID');");

				// Only when the registration country parameter is 'ME', each receipt number is
				// rebuilt as org unit code, '/', POS number, '-', RECEIPT_ORDER. For example, code
				// 'ab123', POS '7' and order 42 give 'ab123/7-42'. RECEIPT_FISCAL_NUMBER already
				// holds the old number from the copy above. If either parameter row is missing,
				// the concatenation, and with it RECEIPT_NUMBER, becomes NULL.
				db.execSQL("UPDATE RECEIPT SET RECEIPT_NUMBER = (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'org_unit_code')  || '/' ||  (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'pos_number') || '-' || RECEIPT_ORDER WHERE (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'ME';");

				// Identification types belong to a country through COUNTRY_INTEGRATION_ID, are
				// sorted by [ORDER] and carry a VALIDATION_RULE text. The rows below fill that
				// text with a 'Custom=' or 'Regex=' prefix or leave it empty.
				db.execSQL("CREATE TABLE PARTNER_IDENTIFICATION_TYPE(_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, LABEL TEXT, COUNTRY_INTEGRATION_ID TEXT, RS_CODE TEXT, [ORDER] INTEGER NOT NULL, PARTNER_TYPE INTEGER NOT NULL, VALIDATION_RULE TEXT)");
				db.execSQL("CREATE UNIQUE INDEX IDX_PARTNER_IDENTIFICATION_TYPE_INTEGRATION_ID ON PARTNER_IDENTIFICATION_TYPE(INTEGRATION_ID)");

				// The rows carry explicit _id values 1 to 24 in column order. migrateTo80,
				// migrateTo93 and migrateTo108 continue with ids 25 to 31, each after checking its
				// integration id.
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (1, '20261464-adea-465c-b18c-f77465e85c18', 'PIB kupca', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '10', 0, 1, 'Custom=PIB');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (2, 'dc20dcb4-1b66-4eb5-b26c-148c10d93432', 'JMBG', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '11', 1, 2, 'Custom=JMBG');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (3, '4cbf8976-4b27-4f98-af8f-641ed2685048', 'Broj lične karte', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '20', 2, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (4, '8f3892f5-dbde-4fb1-84af-acd7ae7a914c', 'Broj izbegličke legitimacije', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '21', 3, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (5, '78a688cd-5380-4760-a2fd-4f44f569456a', 'EBS', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '22', 4, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (6, '61d2c412-af93-4372-b5f9-6173a45bdfcb', 'Broj pasoša', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '23', 5, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (7, '58aa8d2a-b262-4be5-9217-e67946edb3fc', 'Broj pasoša - stranac', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '30', 6, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (8, 'ef5ddb8a-a342-4e3a-aa8a-0b92263c1f30', 'Broj diplomatske legitimacije/LK', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '31', 7, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (9, 'b2380d41-6ed5-438d-8119-ffc311d8b9ca', 'Broj lične karte MKD','d4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '32', 8, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (10, '649871e3-6346-4390-9d62-658e418bc690', 'Broj lične karte MNE', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '33', 9, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (11, 'c1963f47-ce2a-475d-adfb-bfb6d50fdfcd', 'Broj lične karte ALB', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '34', 10, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (12, '8ace7caa-5e83-4174-aa25-df36ba97c647', 'Broj lične karte BIH', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '35', 11, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (13, 'b72c340c-1263-4ea2-b59e-fdddc7b8cfc8', 'Poreski ID iz strane države (TIN)', 'd4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '40', 12, 0, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (14, '908de378-5ce1-401a-9732-c1c6245b1e6b', 'PIB/JMB broj', 'e3c78e4d-6639-44af-9d1c-7e0b47baf692', 'TIN', 21, 0, 'Custom=PIBorJMBG');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (15, '4c7b97bc-1a15-4a85-ab48-48f974ebbf4f', 'Lični matični broj', 'e3c78e4d-6639-44af-9d1c-7e0b47baf692', 'ID', 22, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (16, 'c0a6538e-7baf-4c4b-8425-01e9d899ee8b', 'Broj pasoša', 'e3c78e4d-6639-44af-9d1c-7e0b47baf692', 'PASS', 23, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (17, '8727c130-742b-40f7-999b-055d04a57f52', 'PDV broj','e3c78e4d-6639-44af-9d1c-7e0b47baf692', 'VAT', 24, 1, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (18, '44e5c092-2cd6-44da-a6c1-095b479d231e', 'Poreski broj', 'e3c78e4d-6639-44af-9d1c-7e0b47baf692', 'TAX', 25, 0, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (19, 'fcd2ac72-278b-4d1c-a92d-1b3cb5fdc6ea', 'Broj socijalnog osiguranja', 'e3c78e4d-6639-44af-9d1c-7e0b47baf692', 'SOC', 26, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (20, '61d30854-15e2-4dcc-9948-65c302707431', 'OIB', '922b0826-dfc3-420b-901b-ba595d17f080', '', 27, 0, 'Custom=OIB');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (21, 'edd4cf32-d737-484b-b85a-86e1a98031ac', 'PDV broj', '922b0826-dfc3-420b-901b-ba595d17f080', '', 28, 1, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (22, 'a1c15f3e-301a-4a22-bb64-5decb09d4eda', 'Broj putovnice', '922b0826-dfc3-420b-901b-ba595d17f080', '', 29, 2, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (23, '37c198e9-99dc-47dc-ab7b-25587c73fbd5', 'Porezni broj', '922b0826-dfc3-420b-901b-ba595d17f080', '', 30, 0, '');");
				db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (24, 'a8ad261e-e31b-4716-a540-9368e90c3980', 'DDV kupca', '12657271-0641-44b3-86bb-e26b94376f67', '', 31, 0, 'Regex=^.{1,20}');");

				// PARTNER is rebuilt so that HR_OIB becomes the general IDENTIFICATION_NUMBER and
				// PARTNER_IDENTIFICATION_TYPE_ID is added. The copy leaves the new column NULL,
				// and the updates below fill it.
				db.execSQL("CREATE TABLE PARTNER_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, PARTNER_TYPE INTEGER NOT NULL, PARTNER_NAME TEXT NOT NULL, IDENTIFICATION_NUMBER TEXT, ADDRESS TEXT, CITY TEXT, ZIP TEXT, COMPANY_NAME TEXT, PERSON_FIRST_NAME TEXT, PERSON_LAST_NAME TEXT, SYNC_REQUIRED INTEGER, IS_ACTIVE INTEGER NOT NULL, COUNTRY_ID INTEGER, PARTNER_IDENTIFICATION_TYPE_ID INTEGER);");
				db.execSQL("INSERT INTO PARTNER_TEMP (_id, INTEGRATION_ID, PARTNER_TYPE, PARTNER_NAME, IDENTIFICATION_NUMBER, ADDRESS, CITY, ZIP, COMPANY_NAME, PERSON_FIRST_NAME, PERSON_LAST_NAME, SYNC_REQUIRED, IS_ACTIVE, COUNTRY_ID) SELECT _id, INTEGRATION_ID, PARTNER_TYPE, PARTNER_NAME, HR_OIB, ADDRESS, CITY, ZIP, COMPANY_NAME, PERSON_FIRST_NAME, PERSON_LAST_NAME, SYNC_REQUIRED, IS_ACTIVE, COUNTRY_ID FROM PARTNER;");
				db.execSQL("DROP TABLE PARTNER;");
				db.execSQL("ALTER TABLE PARTNER_TEMP RENAME TO PARTNER;");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_PARTNER_INTEGRATION_ID' ON 'PARTNER' ('INTEGRATION_ID')");

				// Each update handles one registration country and one side of a country
				// comparison. For 'ME', partners in the country with the given integration id get
				// one type and all other partners a second type; 'HR' works the same way with two
				// other types. A partner with NULL COUNTRY_ID makes both comparisons NULL, matches
				// none of the four updates and keeps a NULL type, as do all partners when the
				// country is neither 'ME' nor 'HR'.
				db.execSQL("UPDATE PARTNER SET PARTNER_IDENTIFICATION_TYPE_ID = (SELECT _id FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = '908de378-5ce1-401a-9732-c1c6245b1e6b') WHERE (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'ME' AND  (SELECT INTEGRATION_ID FROM COUNTRY WHERE _id = PARTNER.COUNTRY_ID) = 'e3c78e4d-6639-44af-9d1c-7e0b47baf692';");
				db.execSQL("UPDATE PARTNER SET PARTNER_IDENTIFICATION_TYPE_ID = (SELECT _id FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = '44e5c092-2cd6-44da-a6c1-095b479d231e') WHERE (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'ME' AND  (SELECT INTEGRATION_ID FROM COUNTRY WHERE _id = PARTNER.COUNTRY_ID) != 'e3c78e4d-6639-44af-9d1c-7e0b47baf692';");
				db.execSQL("UPDATE PARTNER SET PARTNER_IDENTIFICATION_TYPE_ID = (SELECT _id FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = '61d30854-15e2-4dcc-9948-65c302707431') WHERE (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'HR' AND  (SELECT INTEGRATION_ID FROM COUNTRY WHERE _id = PARTNER.COUNTRY_ID) = '922b0826-dfc3-420b-901b-ba595d17f080';");
				db.execSQL("UPDATE PARTNER SET PARTNER_IDENTIFICATION_TYPE_ID = (SELECT _id FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = '37c198e9-99dc-47dc-ab7b-25587c73fbd5') WHERE (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'HR' AND  (SELECT INTEGRATION_ID FROM COUNTRY WHERE _id = PARTNER.COUNTRY_ID) != '922b0826-dfc3-420b-901b-ba595d17f080';");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo71", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 77
	 */
	private static void migrateTo77(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Removes links whose RESOURCE_ID or TAX_ID has no matching row; each correlated
				// subquery returns NULL when it finds nothing.
				db.delete("RESOURCES_TAXES", "(SELECT _id FROM RESOURCE WHERE _id = RESOURCE_ID) IS NULL OR (SELECT _id FROM TAX WHERE _id = TAX_ID) IS NULL", null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo77", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 80
	 */
	private static void migrateTo80(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// The lookup makes this step run its changes once: the orders are scaled and the
				// row inserted only when the new type is absent, so the scaling cannot be applied
				// twice.
				Cursor cursor = db.rawQuery("SELECT INTEGRATION_ID FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = ?;", new String[]{"35667de3-3d46-439e-a18f-00d24d9da669"});
				if (cursor.getCount() == 0) {
					// Multiplying every [ORDER] by 10 opens gaps. Example: orders 2 and 3 become
					// 20 and 30, and 21 becomes 210, so the new row with [ORDER] 25 sorts between
					// the old 2 and 3.
					db.execSQL("UPDATE PARTNER_IDENTIFICATION_TYPE SET [ORDER] = [ORDER] * 10;");
					// The Java text '\\d' reaches SQLite as a backslash followed by d, which is
					// how the rule is stored.
					db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (25, '35667de3-3d46-439e-a18f-00d24d9da669', 'PIB i JBKJS','d4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '12', 25, 1, 'Regex=^\\d{9}:\\d{5}');");
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo80", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 89
	 */
	private static void migrateTo89(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Reactivates every partner flagged SYNC_REQUIRED = 1. migrateTo92 repeats the
				// same update, so a database below 89 gets it twice, and the second run changes
				// nothing new for rows the first one set.
				db.execSQL("UPDATE PARTNER SET IS_ACTIVE = 1 WHERE SYNC_REQUIRED = 1;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo89", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 90
	 */
	private static void migrateTo90(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// PRICE2 starts as NULL; the RESOURCE rebuild in migrateTo115 keeps it.
				db.execSQL("ALTER TABLE 'RESOURCE' ADD 'PRICE2' REAL;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo90", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 92
	 */
	private static void migrateTo92(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Same update as migrateTo89; setting IS_ACTIVE to 1 again leaves rows that
				// already have it unchanged.
				db.execSQL("UPDATE PARTNER SET IS_ACTIVE = 1 WHERE SYNC_REQUIRED = 1;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo92", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 93
	 */
	private static void migrateTo93(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Each insert is guarded by a lookup on its integration id, so a table that
				// already holds the row does not receive it a second time.
				Cursor cursor = db.rawQuery("SELECT INTEGRATION_ID FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = ?;", new String[]{"72a5b18b-7914-495d-9829-28c498e49ef0"});
				if (cursor.getCount() == 0) {
					// 'nullable' is stored as VALIDATION_RULE text in the same column as the
					// 'Custom=' and 'Regex=' rules.
					db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (26, '72a5b18b-7914-495d-9829-28c498e49ef0', 'Bez identifikatora', '922b0826-dfc3-420b-901b-ba595d17f080', '', 5, 2, 'nullable');");
				}
				cursor = db.rawQuery("SELECT INTEGRATION_ID FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = ?;", new String[]{"86973b4a-0a8c-44d5-8ecd-d99ad946a9a1"});
				if (cursor.getCount() == 0) {
					db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (27, '86973b4a-0a8c-44d5-8ecd-d99ad946a9a1', 'Без идентификатор', 'f6994f7a-1a03-4daf-906e-4b8c90cc2c29', '', 500, 0, 'nullable');");
				}

				// Partners with PARTNER_TYPE 2 and no identification type yet get the type
				// inserted above, but only when the database is registered in 'HR' and the
				// partner's country has the given integration id. The IS NULL test leaves partners
				// that migrateTo71 already assigned a type unchanged.
				db.execSQL("UPDATE PARTNER SET PARTNER_IDENTIFICATION_TYPE_ID = " +
						"(SELECT _id FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = '72a5b18b-7914-495d-9829-28c498e49ef0') " +
						"WHERE PARTNER_TYPE = 2 AND PARTNER_IDENTIFICATION_TYPE_ID IS NULL " +
						"AND (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'HR' " +
						"AND  (SELECT INTEGRATION_ID FROM COUNTRY WHERE _id = PARTNER.COUNTRY_ID) = '922b0826-dfc3-420b-901b-ba595d17f080';");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo93", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 98
	 */
	private static void migrateTo98(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Declared DATE, with NUMERIC affinity; migrateTo127 converts the stored values to
				// INTEGER with strftime('%s').
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'FETCHED_DATE_TIME' DATE;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo98", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 108
	 */
	private static void migrateTo108(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Four guarded inserts with explicit ids 28 to 31 and orders 600 to 750, placed
				// after the orders scaled by migrateTo80.
				Cursor cursor = db.rawQuery("SELECT INTEGRATION_ID FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = ?;", new String[]{"d13a6047-db0f-4da9-b3f6-cded69ea9de7"});
				if (cursor.getCount() == 0) {
					db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (28, 'd13a6047-db0f-4da9-b3f6-cded69ea9de7', 'Kod penzionerske kartice','d4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '13', 600, 2, '');");
				}

				cursor = db.rawQuery("SELECT INTEGRATION_ID FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = ?;", new String[]{"6c93faac-b60c-4c99-b573-01a3b8843428"});
				if (cursor.getCount() == 0) {
					db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (29, '6c93faac-b60c-4c99-b573-01a3b8843428', 'PIB poljoprivrednog gazdinstva','d4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '14', 650, 1, 'Custom=PIB');");
				}

				cursor = db.rawQuery("SELECT INTEGRATION_ID FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = ?;", new String[]{"73dec3ec-6f68-4d74-b903-77abec842680"});
				if (cursor.getCount() == 0) {
					db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (30, '73dec3ec-6f68-4d74-b903-77abec842680', 'JMBG poljoprivrednog gazdinstva','d4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '15', 700, 2, 'Custom=JMBG');");
				}

				cursor = db.rawQuery("SELECT INTEGRATION_ID FROM PARTNER_IDENTIFICATION_TYPE WHERE INTEGRATION_ID = ?;", new String[]{"c883048b-2b3b-4f1b-b0ed-da07a4d79318"});
				if (cursor.getCount() == 0) {
					// As in migrateTo80, '\\d' in Java becomes \d in the stored rule text.
					db.execSQL("INSERT INTO PARTNER_IDENTIFICATION_TYPE VALUES (31, 'c883048b-2b3b-4f1b-b0ed-da07a4d79318', 'BPG poljoprivrednog gazdinstva','d4ca2dbc-bce3-489b-9e24-31c17ce63c8c', '16', 750, 2, 'Regex=^\\d{12}');");
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo108", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 109
	 */
	private static void migrateTo109(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// MESSAGE gets a unique index on INTEGRATION_ID below.
				db.execSQL("CREATE TABLE 'MESSAGE' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
						"'INTEGRATION_ID' TEXT NOT NULL ,'TITLE' TEXT ,'MESSAGE' TEXT, 'DATE_TIME'" +
						" INTEGER, 'IS_READ' INTEGER, 'IS_DELETED' INTEGER)");

				// TAX_EXEMPTION is dropped rather than copied, so rows 1 to 8 from migrateTo50 and
				// migrateTo67, and any changes made to them, are replaced by the fixed rows below,
				// which now have INTEGRATION_ID as the last column.
				db.execSQL("DROP TABLE TAX_EXEMPTION;");
				db.execSQL("CREATE TABLE 'TAX_EXEMPTION' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT " +
						",'CODE' TEXT NOT NULL ,'NAME' TEXT NOT NULL ,'COUNTRY' TEXT NOT NULL" +
						" ,'IS_ACTIVE' INTEGER NOT NULL ,'INTEGRATION_ID' TEXT NOT NULL );");

				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDX_TAX_EXEMPTION_INTEGRATION_ID ON TAX_EXEMPTION " +
						"(INTEGRATION_ID);");

				// This name needs no IF NOT EXISTS, because the old index with the same name went
				// away with the table dropped above.
				db.execSQL("CREATE UNIQUE INDEX IDX_TAX_EXEMPTION__id ON TAX_EXEMPTION (_id);");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDX_MESSAGE_INTEGRATION_ID ON MESSAGE (INTEGRATION_ID);");

				// The integration ids are the same uppercase text as the UUID_TAX_EXEMPTION
				// constants that initDb uses; the 'HRV' row joins as id 9.
				db.execSQL("insert into TAX_EXEMPTION values(1, 'VAT_CL17', 'Mjesto prometa usluga', 'MNE', 1, '606EFB27-647A-44F6-8CC7-E953E4319CA1');");
				db.execSQL("insert into TAX_EXEMPTION values(2, 'VAT_CL20',  'Poreska osnovica i ispravka poreske osnovice', 'MNE', 1, '736CCFC0-7623-4714-BFC0-14DF0A564E07');");
				db.execSQL("insert into TAX_EXEMPTION values(3, 'VAT_CL26',  'Oslobođenja od javnog interesa', 'MNE', 1, '2A5E36EF-04A1-4D03-9C98-C4635F68B788');");
				db.execSQL("insert into TAX_EXEMPTION values(4, 'VAT_CL27',  'Ostala oslobođenja', 'MNE', 1, '18BD6BAE-2382-426C-AAE1-F7828D6FCA18');");
				db.execSQL("insert into TAX_EXEMPTION values(5, 'VAT_CL28',  'Oslobođenja kod uvoza proizvoda', 'MNE', 1, '625C884D-85A2-4D0E-863D-105950162939');");
				db.execSQL("insert into TAX_EXEMPTION values(6, 'VAT_CL29',  'Oslobođenja kod privremenog uvoza proizvoda', 'MNE', 1, '84EBCFCB-75A9-425A-8E78-528AC2B71194');");
				db.execSQL("insert into TAX_EXEMPTION values(7, 'VAT_CL30',  'Posebna oslobođenja', 'MNE', 1, 'EBFA45FC-5150-47EC-823D-889D809C493E');");
				db.execSQL("insert into TAX_EXEMPTION values(8, 'VAT_CL44',  'Poseban postupak oporezivanja', 'MNE', 1, '026EF82A-9EE1-4C04-B64B-FDD40E4D2C26');");
				db.execSQL("insert into TAX_EXEMPTION values(9, 'OSL',  'Oslobođeno PDV-a', 'HRV', 1, '87911B75-62AD-4CBC-8DC9-FA827FE04A4E');");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo109", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 115
	 */
	private static void migrateTo115(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// RESOURCE_LINKED_RESOURCES pairs one resource with another; the unique index
				// rejects a repeated pair.
				db.execSQL("CREATE TABLE 'RESOURCE_LINKED_RESOURCES' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT" +
						" ,'RESOURCE_ID' INTEGER NOT NULL ,'LINKED_RESOURCE_ID' INTEGER NOT NULL )");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDX_RESOURCE_LINKED_RESOURCES_RESOURCE_ID_LINKED_RESOURCE_ID " +
						"ON RESOURCE_LINKED_RESOURCES (RESOURCE_ID,LINKED_RESOURCE_ID);");

				// RESOURCE is rebuilt to add IS_RESOURCE_REMARK as NOT NULL without a default,
				// which ALTER TABLE ADD cannot do. The copy fills it with 0 for every existing
				// resource and keeps all other columns, including PRICE2.
				db.execSQL("CREATE TABLE RESOURCE_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL," +
						" NAME TEXT NOT NULL, CODE TEXT, BARCODE TEXT, RESOURCE_ORDER INTEGER NOT NULL, PRICE REAL NOT NULL," +
						" IS_EXEMPT_OF_VAT INTEGER NOT NULL, IS_ACTIVE INTEGER NOT NULL, KDS_TYPE_INTEGRATION_ID TEXT," +
						" MEASUREMENT_UNIT_ID INTEGER, VAT_TAX_ID INTEGER, CONSUMPTION_TAX_ID INTEGER, OTHER_TAX_ID INTEGER," +
						" RESOURCE_GROUP_ID INTEGER, REVERSE_CHARGE_QTY REAL, REVERSE_CHARGE_ID INTEGER," +
						" IS_PRICE_CHANGE_ENABLED INTEGER NOT NULL, EXEMPT_OF_VAT_CODE TEXT, PRICE2 REAL," +
						" IS_RESOURCE_REMARK INTEGER NOT NULL)");

				db.execSQL("INSERT INTO RESOURCE_TEMP(_id, INTEGRATION_ID, NAME, CODE, BARCODE, RESOURCE_ORDER, PRICE," +
						" IS_EXEMPT_OF_VAT, IS_ACTIVE, KDS_TYPE_INTEGRATION_ID, MEASUREMENT_UNIT_ID, VAT_TAX_ID," +
						" CONSUMPTION_TAX_ID, OTHER_TAX_ID, RESOURCE_GROUP_ID, REVERSE_CHARGE_QTY, REVERSE_CHARGE_ID," +
						" IS_PRICE_CHANGE_ENABLED, EXEMPT_OF_VAT_CODE, PRICE2, IS_RESOURCE_REMARK)" +
						" SELECT _id, INTEGRATION_ID, NAME, CODE, BARCODE, RESOURCE_ORDER, PRICE, IS_EXEMPT_OF_VAT," +
						" IS_ACTIVE, KDS_TYPE_INTEGRATION_ID, MEASUREMENT_UNIT_ID, VAT_TAX_ID, CONSUMPTION_TAX_ID," +
						" OTHER_TAX_ID, RESOURCE_GROUP_ID, REVERSE_CHARGE_QTY, REVERSE_CHARGE_ID, IS_PRICE_CHANGE_ENABLED," +
						" EXEMPT_OF_VAT_CODE, PRICE2, 0 FROM RESOURCE;");
				// Dropping RESOURCE also drops IDX_RESOURCE_INTEGRATION_ID, which is created again
				// after the rename.
				db.execSQL("DROP TABLE RESOURCE;");

				db.execSQL("ALTER TABLE RESOURCE_TEMP RENAME TO RESOURCE;");

				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_RESOURCE_INTEGRATION_ID' ON 'RESOURCE' ('INTEGRATION_ID');");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo115", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 120
	 */
	private static void migrateTo120(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// Slovak exemptions with explicit ids 10 to 15 follow row 9 from migrateTo109;
				// their uppercase ids equal the constants that initDb uses.
				db.execSQL("insert into TAX_EXEMPTION values(10, 'PDP', 'Prenesenie daňovej povinnosti', 'SVK', 1, '7EA5BC38-DF22-4790-8883-28ECAA3A3D1A');");
				db.execSQL("insert into TAX_EXEMPTION values(11, 'OOD',  'Oslobodené od dane', 'SVK', 1, 'EAF8E91C-C696-4207-99B3-AD8E228C4450');");
				db.execSQL("insert into TAX_EXEMPTION values(12, 'CK',  'Cestovné kancelárie', 'SVK', 1, '17BA35C7-0E69-4E2C-952E-1E384DA1F7E9');");
				db.execSQL("insert into TAX_EXEMPTION values(13, 'PT',  'Použitý tovar', 'SVK', 1, 'E8454991-EEA0-4508-A7F8-674B85977EE2');");
				db.execSQL("insert into TAX_EXEMPTION values(14, 'UD',  'Umelecké diela', 'SVK', 1, 'CB0ABC7E-4EA7-482B-A199-196903D6B40F');");
				db.execSQL("insert into TAX_EXEMPTION values(15, 'ZPS',  'Zberateľské predmety a starožitnosti', 'SVK', 1, '0BB0F0ED-C0CB-408D-B5DA-FE5E377369C1');");

				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'BUYERS_EMAIL_ADDRESS' TEXT;");
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'PAPER_INVOICE_DATE_TIME' INTEGER;");

				// DEFAULT 0 is what allows a NOT NULL column to be added to a table that already
				// has rows. migrateTo132 later rebuilds RECEIPT_ITEM without ITEM_TYPE.
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'ITEM_TYPE' INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE 'RECEIPT_ITEM' ADD 'ADDITIONAL_DATA' TEXT;");

				// IF NOT EXISTS on the table and on its index lets this part succeed when
				// POS_LOCATION is already present.
				db.execSQL("CREATE TABLE IF NOT EXISTS 'POS_LOCATION' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'INTEGRATION_ID' TEXT NOT NULL," +
						" 'DATE_TIME' INTEGER, 'LOCATION_TYPE' INTEGER NOT NULL, 'AXIS_X' REAL, 'AXIS_Y' REAL, 'CITY' TEXT, 'POSTAL_CODE' TEXT," +
						" 'STREET_NAME' TEXT, 'BUILDING_NUMBER' TEXT, 'PROPERTY_REGISTRATION_NUMBER' INTEGER, 'OTHER' TEXT, 'FISCAL_STATE' TEXT," +
						" 'SYNC_REQUIRED' INTEGER, 'JIR' TEXT, 'ZK' TEXT);");
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_POS_LOCATION_INTEGRATION_ID' ON 'POS_LOCATION' ('INTEGRATION_ID');");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo120", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 124
	 */
	private static void migrateTo124(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// The three HR states are added with lowercased ids, as initDb does for fresh
				// databases. Their NAME values repeat existing states, so code has to tell them
				// apart by INTEGRATION_ID.
				db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Registered');", UUID_RECEIPT_STATE_HR_REGISTERED.toLowerCase()));
				db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Canceled');", UUID_RECEIPT_STATE_HR_CANCELED.toLowerCase()));
				db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Cancellation');", UUID_RECEIPT_STATE_HR_CANCELLATION.toLowerCase()));

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo124", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 127
	 */
	private static void migrateTo127(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// RECEIPT is rebuilt to change FETCHED_DATE_TIME from DATE to INTEGER, keeping
				// every other column added by earlier steps.
				db.execSQL("CREATE TABLE RECEIPT_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, RECEIPT_ORDER INTEGER, RECEIPT_NUMBER TEXT, DATE_TIME INTEGER, JIR TEXT, ZK TEXT, NET_AMOUNT REAL, DISCOUNT REAL, ADDITIONAL_DISCOUNT REAL, NET_AMOUNT_WITH_DISCOUNT REAL, VAT_TAX REAL, CONSUMPTION_TAX REAL, OTHER_TAX REAL, TOTAL REAL, SYNC_REQUIRED INTEGER, PRINT_REMARK TEXT, ADDITIONAL_DISCOUNT_PERCENT REAL NOT NULL, COPY_NUMBER INTEGER, SIG_CODE_FULL TEXT, FISCALIZATION_DATE_TIME INTEGER, CASH_RECEIVED REAL, CASH_CHANGE REAL, SW_VERSION TEXT, RECEIPT_STATE_ID INTEGER NOT NULL, POS_USER_ID INTEGER NOT NULL, PAYMENT_TYPE_ID INTEGER, CANCELED_BY_RECEIPT_ID INTEGER, PARTNER_ID INTEGER, REVERSE_CHARGE REAL, ORDER_LOCATION_ID INTEGER, PAPER_INVOICE_NUMBER TEXT, CORRECTED_BY_RECEIPT_ID INTEGER, RS_DATA TEXT, RECEIPT_FISCAL_NUMBER TEXT, DOCUMENT_TYPE INTEGER NOT NULL, ADDITIONAL_DATA TEXT, PARTNER_NOTE TEXT, FETCHED_DATE_TIME INTEGER, BUYERS_EMAIL_ADDRESS TEXT, PAPER_INVOICE_DATE_TIME INTEGER);");
				// CAST(strftime('%s', FETCHED_DATE_TIME) AS INTEGER) turns a date-time text into
				// whole seconds since the epoch, with no * 1000 unlike the DATE_TIME conversion in
				// migrateTo71. A value strftime cannot parse becomes NULL. The parts are joined
				// with + rather than String.format, so '%s' reaches SQLite unchanged.
				db.execSQL("INSERT INTO RECEIPT_TEMP(_id, INTEGRATION_ID, RECEIPT_ORDER, RECEIPT_NUMBER, DATE_TIME, JIR, ZK, NET_AMOUNT, DISCOUNT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, SYNC_REQUIRED, PRINT_REMARK, ADDITIONAL_DISCOUNT_PERCENT, COPY_NUMBER, SIG_CODE_FULL, FISCALIZATION_DATE_TIME, CASH_RECEIVED, CASH_CHANGE, SW_VERSION, RECEIPT_STATE_ID, POS_USER_ID, PAYMENT_TYPE_ID, CANCELED_BY_RECEIPT_ID, PARTNER_ID, REVERSE_CHARGE, ORDER_LOCATION_ID, PAPER_INVOICE_NUMBER, CORRECTED_BY_RECEIPT_ID, RS_DATA, RECEIPT_FISCAL_NUMBER, DOCUMENT_TYPE, ADDITIONAL_DATA, PARTNER_NOTE, FETCHED_DATE_TIME, BUYERS_EMAIL_ADDRESS, PAPER_INVOICE_DATE_TIME) SELECT _id, INTEGRATION_ID, RECEIPT_ORDER, RECEIPT_NUMBER, DATE_TIME, JIR, ZK, NET_AMOUNT, DISCOUNT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, SYNC_REQUIRED, PRINT_REMARK, ADDITIONAL_DISCOUNT_PERCENT, COPY_NUMBER, SIG_CODE_FULL, FISCALIZATION_DATE_TIME, CASH_RECEIVED, CASH_CHANGE, SW_VERSION, RECEIPT_STATE_ID, POS_USER_ID, PAYMENT_TYPE_ID, CANCELED_BY_RECEIPT_ID, PARTNER_ID, REVERSE_CHARGE, ORDER_LOCATION_ID, PAPER_INVOICE_NUMBER, CORRECTED_BY_RECEIPT_ID, RS_DATA, RECEIPT_FISCAL_NUMBER, DOCUMENT_TYPE, ADDITIONAL_DATA, PARTNER_NOTE, " + "CAST(strftime('%s', FETCHED_DATE_TIME) AS INTEGER), " + "BUYERS_EMAIL_ADDRESS, PAPER_INVOICE_DATE_TIME FROM RECEIPT;");
				db.execSQL("DROP TABLE RECEIPT;");
				db.execSQL("ALTER TABLE RECEIPT_TEMP RENAME TO RECEIPT;");

				// RECEIPT_ITEM is rebuilt with its columns as they stand, ITEM_TYPE still NOT
				// NULL. Every row is copied with its _id, so RECEIPT_ID values and other
				// references still match.
				db.execSQL("CREATE TABLE RECEIPT_ITEM_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, QTY REAL NOT NULL, NET_AMOUNT REAL NOT NULL, DISCOUNT REAL NOT NULL, DISCOUNT_PERCENT REAL NOT NULL, ADDITIONAL_DISCOUNT REAL NOT NULL, NET_AMOUNT_WITH_DISCOUNT REAL NOT NULL, VAT_TAX REAL NOT NULL, CONSUMPTION_TAX REAL NOT NULL, OTHER_TAX REAL NOT NULL, TOTAL REAL NOT NULL, ADDED_ORDER INTEGER NOT NULL, RESOURCE_NAME TEXT, RESOURCE_PRICE REAL, IS_RESOURCE_EXEMPT_OF_VAT INTEGER, IS_RESOURCE_ACTIVE INTEGER, KDS_TYPE_INTEGRATION_ID TEXT, NOTE TEXT, RESOURCE_MEASUREMENT_UNIT_ID INTEGER, RESOURCE_VAT_TAX_ID INTEGER, RESOURCE_CONSUMPTION_TAX_ID INTEGER, RESOURCE_OTHER_TAX_ID INTEGER, RESOURCE_ID INTEGER, RECEIPT_ID INTEGER, VAT_TAX_PERCENT REAL, CONSUMPTION_TAX_PERCENT REAL, OTHER_TAX_PERCENT REAL, REVERSE_CHARGE_AMOUNT REAL, REVERSE_CHARGE_QTY REAL, REVERSE_CHARGE REAL, RESOURCE_REVERSE_CHARGE_ID INTEGER, EXEMPT_OF_VAT_CODE TEXT, TAXES TEXT, ITEM_TYPE INTEGER NOT NULL, ADDITIONAL_DATA TEXT);");
				db.execSQL("INSERT INTO RECEIPT_ITEM_TEMP(_id, INTEGRATION_ID, QTY, NET_AMOUNT, DISCOUNT, DISCOUNT_PERCENT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, ADDED_ORDER, RESOURCE_NAME, RESOURCE_PRICE, IS_RESOURCE_EXEMPT_OF_VAT, IS_RESOURCE_ACTIVE, KDS_TYPE_INTEGRATION_ID, NOTE, RESOURCE_MEASUREMENT_UNIT_ID, RESOURCE_VAT_TAX_ID, RESOURCE_CONSUMPTION_TAX_ID, RESOURCE_OTHER_TAX_ID, RESOURCE_ID, RECEIPT_ID, VAT_TAX_PERCENT, CONSUMPTION_TAX_PERCENT, OTHER_TAX_PERCENT, REVERSE_CHARGE_AMOUNT, REVERSE_CHARGE_QTY, REVERSE_CHARGE, RESOURCE_REVERSE_CHARGE_ID, EXEMPT_OF_VAT_CODE, TAXES, ITEM_TYPE, ADDITIONAL_DATA) SELECT _id, INTEGRATION_ID, QTY, NET_AMOUNT, DISCOUNT, DISCOUNT_PERCENT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, ADDED_ORDER, RESOURCE_NAME, RESOURCE_PRICE, IS_RESOURCE_EXEMPT_OF_VAT, IS_RESOURCE_ACTIVE, KDS_TYPE_INTEGRATION_ID, NOTE, RESOURCE_MEASUREMENT_UNIT_ID, RESOURCE_VAT_TAX_ID, RESOURCE_CONSUMPTION_TAX_ID, RESOURCE_OTHER_TAX_ID, RESOURCE_ID, RECEIPT_ID, VAT_TAX_PERCENT, CONSUMPTION_TAX_PERCENT, OTHER_TAX_PERCENT, REVERSE_CHARGE_AMOUNT, REVERSE_CHARGE_QTY, REVERSE_CHARGE, RESOURCE_REVERSE_CHARGE_ID, EXEMPT_OF_VAT_CODE, TAXES, ITEM_TYPE, ADDITIONAL_DATA FROM RECEIPT_ITEM;");
				db.execSQL("DROP TABLE RECEIPT_ITEM;");
				db.execSQL("ALTER TABLE RECEIPT_ITEM_TEMP RENAME TO RECEIPT_ITEM;");

				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'IDX_RECEIPT_INTEGRATION_ID' ON 'RECEIPT' ('INTEGRATION_ID');");
				// This index has no IF NOT EXISTS; the name is free because the drop of
				// RECEIPT_ITEM above removed the old table's indexes.
				db.execSQL("CREATE UNIQUE INDEX 'IDX_RECEIPT_ITEM_INTEGRATION_ID' ON 'RECEIPT_ITEM' ('INTEGRATION_ID');");

				// The 'Submitted' state has to exist before migrateTo128 and migrateTo129, which
				// look it up by this integration id.
				db.execSQL(String.format("insert into RECEIPT_STATE(INTEGRATION_ID, LABEL, NAME) values('%s', '', 'Submitted');", UUID_RECEIPT_STATE_SUBMITTED.toLowerCase()));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo127", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 128
	 */
	private static void migrateTo128(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// Applies only to a database registered in 'HR'. A receipt is selected when it is
				// in the waiting-for-registration state and already has a ZK. Its partner must
				// have PARTNER_TYPE 1 and country code 'HR', and it must use the given payment
				// type. 'eInvoicing_enabled' must be '0', 'is_in_vat_system' must be 'false', and
				// DATE_TIME must be below a fixed cutoff. Such a receipt moves to 'Submitted',
				// loses its ZK and gets SYNC_REQUIRED 1. The cutoff is UTC seconds times 1000,
				// which matches DATE_TIME in milliseconds. A missing 'Submitted' row gives NULL
				// for the NOT NULL state.
				db.execSQL("UPDATE RECEIPT SET ZK = NULL, SYNC_REQUIRED = 1, RECEIPT_STATE_ID = (SELECT _ID FROM RECEIPT_STATE WHERE INTEGRATION_ID = '5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2') WHERE (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'HR' AND ZK IS NOT NULL AND ZK != '' AND RECEIPT_STATE_ID = (SELECT _ID FROM RECEIPT_STATE WHERE INTEGRATION_ID = '9abf3caf-d4a0-4166-b4fd-a85069cb7a41') AND (RECEIPT.PARTNER_ID IS NOT NULL AND EXISTS (SELECT 1 FROM PARTNER P JOIN COUNTRY C ON P.COUNTRY_ID = C._ID WHERE P._ID = RECEIPT.PARTNER_ID AND P.PARTNER_TYPE = 1 AND C.CODE = 'HR') AND (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'eInvoicing_enabled') = '0' AND RECEIPT.PAYMENT_TYPE_ID IN (SELECT _ID FROM PAYMENT_TYPE WHERE INTEGRATION_ID = '04f6b92f-d42c-4cbd-a2aa-b68b29e23f85') AND (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'is_in_vat_system') = 'false' AND RECEIPT.DATE_TIME < (STRFTIME('%s', '2027-01-01 00:00:00') * 1000))");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo128", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 129
	 */
	private static void migrateTo129(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// Same update as migrateTo128. Receipts that step changed no longer match, because
				// their ZK is NULL and their state is no longer the waiting one, so this run only
				// changes receipts that meet the conditions at this point.
				db.execSQL("UPDATE RECEIPT SET ZK = NULL, SYNC_REQUIRED = 1, RECEIPT_STATE_ID = (SELECT _ID FROM RECEIPT_STATE WHERE INTEGRATION_ID = '5f27b60e-7f31-42b9-b1a2-f0e5f9d7c3f2') WHERE (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'HR' AND ZK IS NOT NULL AND ZK != '' AND RECEIPT_STATE_ID = (SELECT _ID FROM RECEIPT_STATE WHERE INTEGRATION_ID = '9abf3caf-d4a0-4166-b4fd-a85069cb7a41') AND (RECEIPT.PARTNER_ID IS NOT NULL AND EXISTS (SELECT 1 FROM PARTNER P JOIN COUNTRY C ON P.COUNTRY_ID = C._ID WHERE P._ID = RECEIPT.PARTNER_ID AND P.PARTNER_TYPE = 1 AND C.CODE = 'HR') AND (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'eInvoicing_enabled') = '0' AND RECEIPT.PAYMENT_TYPE_ID IN (SELECT _ID FROM PAYMENT_TYPE WHERE INTEGRATION_ID = '04f6b92f-d42c-4cbd-a2aa-b68b29e23f85') AND (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'is_in_vat_system') = 'false' AND RECEIPT.DATE_TIME < (STRFTIME('%s', '2027-01-01 00:00:00') * 1000))");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo129", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 130
	 */
	private static void migrateTo130(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// RESOURCE_CLASS starts as NULL for existing resources.
				db.execSQL("ALTER TABLE 'RESOURCE' ADD 'RESOURCE_CLASS' TEXT;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo130", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 132
	 */
	private static void migrateTo132(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// RECEIPT_ITEM is rebuilt without ITEM_TYPE, so that column and its values are
				// dropped. Every other column, including ADDITIONAL_DATA, is copied together with
				// the row's _id.
				db.execSQL("CREATE TABLE RECEIPT_ITEM_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, INTEGRATION_ID TEXT NOT NULL, QTY REAL NOT NULL, NET_AMOUNT REAL NOT NULL, DISCOUNT REAL NOT NULL, DISCOUNT_PERCENT REAL NOT NULL, ADDITIONAL_DISCOUNT REAL NOT NULL, NET_AMOUNT_WITH_DISCOUNT REAL NOT NULL, VAT_TAX REAL NOT NULL, CONSUMPTION_TAX REAL NOT NULL, OTHER_TAX REAL NOT NULL, TOTAL REAL NOT NULL, ADDED_ORDER INTEGER NOT NULL, RESOURCE_NAME TEXT, RESOURCE_PRICE REAL, IS_RESOURCE_EXEMPT_OF_VAT INTEGER, IS_RESOURCE_ACTIVE INTEGER, KDS_TYPE_INTEGRATION_ID TEXT, NOTE TEXT, RESOURCE_MEASUREMENT_UNIT_ID INTEGER, RESOURCE_VAT_TAX_ID INTEGER, RESOURCE_CONSUMPTION_TAX_ID INTEGER, RESOURCE_OTHER_TAX_ID INTEGER, RESOURCE_ID INTEGER, RECEIPT_ID INTEGER, VAT_TAX_PERCENT REAL, CONSUMPTION_TAX_PERCENT REAL, OTHER_TAX_PERCENT REAL, REVERSE_CHARGE_AMOUNT REAL, REVERSE_CHARGE_QTY REAL, REVERSE_CHARGE REAL, RESOURCE_REVERSE_CHARGE_ID INTEGER, EXEMPT_OF_VAT_CODE TEXT, TAXES TEXT, ADDITIONAL_DATA TEXT);");
				db.execSQL("INSERT INTO RECEIPT_ITEM_TEMP(_id, INTEGRATION_ID, QTY, NET_AMOUNT, DISCOUNT, DISCOUNT_PERCENT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, ADDED_ORDER, RESOURCE_NAME, RESOURCE_PRICE, IS_RESOURCE_EXEMPT_OF_VAT, IS_RESOURCE_ACTIVE, KDS_TYPE_INTEGRATION_ID, NOTE, RESOURCE_MEASUREMENT_UNIT_ID, RESOURCE_VAT_TAX_ID, RESOURCE_CONSUMPTION_TAX_ID, RESOURCE_OTHER_TAX_ID, RESOURCE_ID, RECEIPT_ID, VAT_TAX_PERCENT, CONSUMPTION_TAX_PERCENT, OTHER_TAX_PERCENT, REVERSE_CHARGE_AMOUNT, REVERSE_CHARGE_QTY, REVERSE_CHARGE, RESOURCE_REVERSE_CHARGE_ID, EXEMPT_OF_VAT_CODE, TAXES, ADDITIONAL_DATA) SELECT _id, INTEGRATION_ID, QTY, NET_AMOUNT, DISCOUNT, DISCOUNT_PERCENT, ADDITIONAL_DISCOUNT, NET_AMOUNT_WITH_DISCOUNT, VAT_TAX, CONSUMPTION_TAX, OTHER_TAX, TOTAL, ADDED_ORDER, RESOURCE_NAME, RESOURCE_PRICE, IS_RESOURCE_EXEMPT_OF_VAT, IS_RESOURCE_ACTIVE, KDS_TYPE_INTEGRATION_ID, NOTE, RESOURCE_MEASUREMENT_UNIT_ID, RESOURCE_VAT_TAX_ID, RESOURCE_CONSUMPTION_TAX_ID, RESOURCE_OTHER_TAX_ID, RESOURCE_ID, RECEIPT_ID, VAT_TAX_PERCENT, CONSUMPTION_TAX_PERCENT, OTHER_TAX_PERCENT, REVERSE_CHARGE_AMOUNT, REVERSE_CHARGE_QTY, REVERSE_CHARGE, RESOURCE_REVERSE_CHARGE_ID, EXEMPT_OF_VAT_CODE, TAXES, ADDITIONAL_DATA FROM RECEIPT_ITEM;");
				db.execSQL("DROP TABLE RECEIPT_ITEM;");
				db.execSQL("ALTER TABLE RECEIPT_ITEM_TEMP RENAME TO RECEIPT_ITEM;");
				// The old index went away with the dropped table, so it is created again without
				// IF NOT EXISTS.
				db.execSQL("CREATE UNIQUE INDEX 'IDX_RECEIPT_ITEM_INTEGRATION_ID' ON 'RECEIPT_ITEM' ('INTEGRATION_ID');");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo132", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 133
	 */
	private static void migrateTo133(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// For a database registered in 'SK', receipts with DOCUMENT_TYPE 5 get
				// DOCUMENT_TYPE 7; in any other country nothing changes.
				db.execSQL("UPDATE RECEIPT SET DOCUMENT_TYPE = 7 WHERE (SELECT VALUE FROM PARAMETER WHERE [KEY] = 'rs_registration_country') = 'SK' AND DOCUMENT_TYPE = 5;");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo133", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Migration for database version 137
	 */
	private static void migrateTo137(SQLiteDatabase db) {
		// This step has no transaction and no catch of its own, so an error passes straight to
		// doMigration.
		long maxReceiptId;

		// Finds the highest receipt id the database refers to, from RECEIPT._id and the four
		// receipt-id columns listed. MAX over an empty table gives NULL, the outer MAX skips
		// NULLs, and COALESCE turns an all-NULL result into 0.
		try (Cursor c = db.rawQuery(
				"SELECT COALESCE(MAX(receipt_id), 0) FROM (" +
						"SELECT MAX(_id) AS receipt_id FROM RECEIPT " +
						"UNION ALL SELECT MAX(RECEIPT_ID) FROM RECEIPT_ITEM " +
						"UNION ALL SELECT MAX(RECEIPT_ID) FROM FISCAL_REQ_RESP " +
						"UNION ALL SELECT MAX(CANCELED_BY_RECEIPT_ID) FROM RECEIPT " +
						"UNION ALL SELECT MAX(CORRECTED_BY_RECEIPT_ID) FROM RECEIPT)",
				null
		)) {
			c.moveToFirst();
			maxReceiptId = c.getLong(0);
		}

		// Raising the RECEIPT counter to that id gives new receipts an _id above every id still
		// referenced. Example: a highest RECEIPT _id of 50 and a RECEIPT_ITEM with RECEIPT_ID 57
		// give a counter of 57. The next receipt then gets 58 rather than 51, so it cannot take
		// over an id still named in FISCAL_REQ_RESP or in a cancel or correction column.
		preserveAutoincrementSequence(db, "RECEIPT", maxReceiptId);

		// Deletes items whose RECEIPT_ID names no receipt, including items with a NULL RECEIPT_ID.
		// This runs after the id scan, because deleting first would remove those ids, such as the
		// 57 above, from the maximum.
		db.execSQL("DELETE FROM RECEIPT_ITEM WHERE NOT EXISTS (SELECT 1 FROM RECEIPT WHERE RECEIPT._id = RECEIPT_ITEM.RECEIPT_ID)");
	}

	/**
	 * Migration for database version 138
	 */
	private static void migrateTo138(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {

				// REFERENCED_BY_RECEIPT_ID and SYNC_PAYMENTS_REQUIRED start as NULL on existing
				// receipts.
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'REFERENCED_BY_RECEIPT_ID' INTEGER;");
				db.execSQL("ALTER TABLE 'RECEIPT' ADD 'SYNC_PAYMENTS_REQUIRED' INTEGER;");

				// PAYMENT is rebuilt by renaming the old table first and creating the new one
				// under the final name. This adds IS_DELETED as NOT NULL without a default, and
				// the copy below fills it with 0 for every row.
				db.execSQL("ALTER TABLE 'PAYMENT' RENAME TO 'PAYMENT_TEMP';");
				db.execSQL("CREATE TABLE 'PAYMENT' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT,'RECEIPT_INTEGRATION_ID' TEXT NOT NULL,'PAYMENT_INTEGRATION_ID' TEXT NOT NULL,'AMOUNT' REAL NOT NULL,'DATE_TIME' INTEGER,'IS_PAID' INTEGER NOT NULL,'OBJECT_TYPE' TEXT,'REQUEST' TEXT,'RESPONSE' TEXT,'IS_DELETED' INTEGER NOT NULL);");
				// Column names in the SELECT list stay unquoted, single quotes there would make them string literals
				db.execSQL("INSERT INTO 'PAYMENT' ('_id','RECEIPT_INTEGRATION_ID','PAYMENT_INTEGRATION_ID','AMOUNT','DATE_TIME','IS_PAID','OBJECT_TYPE','REQUEST','RESPONSE','IS_DELETED') SELECT _id,RECEIPT_INTEGRATION_ID,PAYMENT_INTEGRATION_ID,AMOUNT,DATE_TIME,IS_PAID,OBJECT_TYPE,REQUEST,RESPONSE,0 FROM 'PAYMENT_TEMP';");
				// The old unique index moved with the renamed table and is dropped together with
				// PAYMENT_TEMP here.
				db.execSQL("DROP TABLE 'PAYMENT_TEMP';");

				// IF EXISTS keeps this drop from failing when the index has already gone away with
				// PAYMENT_TEMP.
				db.execSQL("DROP INDEX IF EXISTS 'IDX_PAYMENT_RECEIPT_INTEGRATION_ID_PAYMENT_INTEGRATION_ID';");
				// The replacement unique index over the same two columns comes from
				// createManualIndexes, so its definition exists in one place for this step and for
				// any other caller.
				createManualIndexes(db);

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			LoggingUtil.e("migrateTo138", e.getMessage(), e);
			throw e;
		}
	}
}
