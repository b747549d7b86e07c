/*
 * SQLiteOpenHelper calls onCreate once for a missing database, and onUpgrade when the stored
 * version is lower than the one passed to the constructor. The helper only routes these calls to
 * DaoMaster and DbHelper.
 */
package hr.fenmera.adeoposlib.dao.generated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import hr.fenmera.adeopos.util.DbHelper;

/**
 * Opens the POS database with the POS version as its schema version: a new database gets the
 * greenDAO tables, DbHelper's seed rows and the manual indexes; an older one goes through
 * DbHelper's migrations.
 */
public class DaoMasterHelper {

    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are created first because the seed rows and the indexes need them. The false
            // flag creates them without IF NOT EXISTS.
            DaoMaster.createAllTables(db, false);
            DbHelper.initDb(db);
            DbHelper.createManualIndexes(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DbHelper.doMigration(db, oldVersion, newVersion);
        }
    }
}
