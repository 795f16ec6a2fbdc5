/*
 * Logs rejected calls, one row per rejection holding the number, the insert time and a reason
 * code, in the rejected calls table of the database opened by ContactInfoDbHelper. Each public add
 * method fixes one RejectedType and hands off to insertEntry, which stores the enum's ordinal.
 * getDndCount and deleteDndCalls work only on rows whose stored code equals the DND ordinal,
 * through the shared dndSelectionArgs.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orange.phone.database.RejectedCallsHistoryHelper.RejectedType;

/**
 * To manage the rejected calls history table
 */

public class RejectedCallsHistoryDao {

    /**
     * Built once at class load from the DND ordinal as text. Rows store ordinals, so reordering
     * the RejectedType constants would change what existing rows and this filter mean.
     */
    private static final String[] dndSelectionArgs = new String[] { String.valueOf(RejectedType.DND.ordinal()) };

    void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + RejectedCallsColumns.TABLE_NAME + " (");
        builder.append(RejectedCallsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append(RejectedCallsColumns.PHONE_NUMBER + " TEXT NOT NULL,");
        // LONG gives the column NUMERIC affinity in SQLite, so millisecond timestamps stay
        // integers.
        builder.append(RejectedCallsColumns.TIMESTAMP + " LONG,");
        builder.append(RejectedCallsColumns.REJECTED_TYPE + " INTEGER");
        builder.append(");");
        String sql = builder.toString();
        db.execSQL(sql);
    }

    void dropTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE IF EXISTS " + RejectedCallsColumns.TABLE_NAME);
        String sql = builder.toString();
        db.execSQL(sql);
    }

    /**
     * Lazily created shared instance; the class keeps no per-instance fields.
     */
    private static volatile RejectedCallsHistoryDao instance;
    public static RejectedCallsHistoryDao getInstance() {
        if (instance == null) {
            instance = new RejectedCallsHistoryDao();
        }
        return instance;
    }

    /**
     * Stamps the row with the current time at insert and stores rejectedType's ordinal, not its
     * name. The single insert runs in its own transaction, which commits only because
     * setTransactionSuccessful comes before endTransaction.
     */
    private void insertEntry(Context context, String phoneNumber, RejectedType rejectedType) {
        ContentValues cv = new ContentValues();
        cv.put(RejectedCallsColumns.PHONE_NUMBER, phoneNumber);
        cv.put(RejectedCallsColumns.TIMESTAMP, System.currentTimeMillis());
        cv.put(RejectedCallsColumns.REJECTED_TYPE, rejectedType.ordinal());

        SQLiteDatabase db = ContactInfoDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        try {
            db.insert(RejectedCallsColumns.TABLE_NAME, null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each add method below only picks the RejectedType passed to insertEntry.
     */
    public void addBlocked(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.BLOCKED_LIST);
    }
    public void addCountry(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.COUNTRY);
    }
    public void addDnd(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.DND);
    }
    public void addMaliciousCommunity(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.MALICIOUS_COMMUNITY);
    }
    public void addMaliciousUser(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.MALICIOUS_USER);
    }
    public void addNotInAb(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.NOT_IN_AB);
    }
    public void addPrivate(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.PRIVATE);
    }
    public void addSphereDnd(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.SPHERE_DND);
    }
    public void addTelemarketingCommunity(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.TELEMARKETING_COMMUNITY);
    }
    public void addTelemarketingUser(Context context, String phoneNumber) {
        insertEntry(context, phoneNumber, RejectedType.TELEMARKETING_USER);
    }

    /**
     * Retrieve the number of Dnd entries in the rejected calls history table
     */
    public int getDndCount(Context context) {
        // Counts by fetching every column of the matching rows and taking the cursor's row count;
        // a null cursor leaves the count at 0. The cursor is closed before the transaction ends.
        int dndCount = 0;
        Cursor c=null;
        SQLiteDatabase db = ContactInfoDbHelper.getInstance(context).getReadableDatabase();
        db.beginTransaction();
        try {
            c = db.query(RejectedCallsColumns.TABLE_NAME, RejectedCallsColumns.columns, RejectedCallsColumns.REJECTED_TYPE + "=?", dndSelectionArgs, null, null, null);
            if (c != null) {
                dndCount = c.getCount();
                c.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return dndCount;
    }

    /**
     * Delete Dnd entries in the rejected calls history table
     *
     * @param context
     */
    public int deleteDndCalls(Context context) {
        int deletedLines;
        SQLiteDatabase db = ContactInfoDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Returns how many rows delete removed, which is 0 when there are no DND rows. The
            // delete commits only after setTransactionSuccessful.
            deletedLines = db.delete(RejectedCallsColumns.TABLE_NAME, RejectedCallsColumns.REJECTED_TYPE + "=?", dndSelectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return deletedLines;
    }
}
