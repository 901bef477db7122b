/*
 * Defines the punchbox.db schema, a single app_info table, and wraps each insert, delete and
 * update in a one-statement transaction. The write methods take the database from CkDBManager and
 * return it with closeDatabase in finally, so every open is paired with a close even when the
 * statement throws. query uses this helper's own readable database instead and leaves the returned
 * cursor for the caller to close. Caught failures are printed and come back as -1 or null rather
 * than being rethrown.
 */
package com.garlelia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

class CkDBHelper extends CkSQLiteOpenHelper{
    private static final String DATABASE_NAME = "punchbox.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Columns of the app_info table
     */
    public static final class AppInfoColumns implements BaseColumns{
        public static final String TABLE_NAME = "app_info";
        public static final String APP_ID = "app_id";
        public static final String APP_CHANNEL = "app_channel";
        public static final String APP_VERSION = "app_version";
        public static final String PROVINCE = "province";
        public static final String SDK_TYPE = "sdk_type";
        public static final String SWITCH_INTERVAL = "switch_interval";
    }

    /**
     * _ID is an INTEGER PRIMARY KEY, so SQLite fills it when an insert omits it. switch_interval
     * defaults to 7200000, which is 1000 times CkGlobalSetting.DEFAULT_SDK_SWITCH_TIME.
     */
    private static final String CREATE_APP_INFO_TABLE = "CREATE TABLE " + AppInfoColumns.TABLE_NAME + "("
                                                         + AppInfoColumns._ID + " INTEGER PRIMARY KEY, "
                                                         + AppInfoColumns.APP_ID + " TEXT, " + AppInfoColumns.APP_CHANNEL
                                                         + " TEXT, " + AppInfoColumns.APP_VERSION + " TEXT, "
                                                         + AppInfoColumns.PROVINCE + " TEXT, " + AppInfoColumns.SDK_TYPE
                                                         + " INTEGER, " + AppInfoColumns.SWITCH_INTERVAL
                                                         + " INTEGER DEFAULT 7200000" + ")";
    private static final String DROP_APP_INFO_TABLE = "DROP TABLE IF EXISTS " + AppInfoColumns.TABLE_NAME;
    public CkDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("CkSQLiteOpenHelper", "onCreate(): db=" + db);
        // Dropping first makes onCreate start from an empty schema even if an app_info table
        // already exists.
        db.execSQL(DROP_APP_INFO_TABLE);
        db.execSQL(CREATE_APP_INFO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs. Raising DATABASE_VERSION therefore leaves the existing app_info table and its
        // columns as they are.
        Log.d("CkSQLiteOpenHelper", "onUpgrade(): db=" + db + ", oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row or an exception is caught. Because
     * the method is synchronized on this helper, insert, delete and update never run at the same
     * time through the same helper.
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        long result = -1;
        SQLiteDatabase db = CkDBManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            result = db.insert(table, nullColumnHack, values);
            // Without this mark, endTransaction rolls the insert back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Runs after endTransaction, so the database is handed back only once the transaction
            // has finished.
            CkDBManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, or -1 on a caught exception. A null whereClause deletes
     * every row in the table.
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        int result = -1;
        SQLiteDatabase db = CkDBManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            result = db.delete(table, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            CkDBManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Returns the number of rows changed, or -1 on a caught exception. Rows that match nothing
     * give 0, not -1.
     */
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int result = -1;
        SQLiteDatabase db = CkDBManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            result = db.update(table, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            CkDBManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Not synchronized and not routed through CkDBManager. The transaction covers only creating
     * the cursor; the rows are read later, after endTransaction. Returns null when an exception is
     * caught.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // cursor is non-null here only if db.query returned and setTransactionSuccessful then
            // threw.
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
            return null;
        } finally {
            db.endTransaction();
        }
        return cursor;
    }
}
