/*
 * Keeps a local list of spam phone numbers, each with a numeric spam type, in a table of the
 * multiservice database. insertAll loads a set of TopSpamEntry objects in one transaction,
 * clearAll empties the table, and findSpamType and count read it back. Because phone_number is the
 * primary key, each number holds at most one spam type.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.spam.topspamlist.TopSpamEntry;

import java.util.Set;

/**
 * Persistence helpers for the local top-spam reference list.
 */
public final class TopSpamListTable {

    /**
     * Projection used by findSpamType, which reads only spam_type from it.
     */
    private static final String[] columns = {
            "phone_number",
            "spam_type"
    };

    /**
     * The primary key on phone_number makes a second insert of the same number fail instead of
     * adding a row.
     */
    static void createTable(SQLiteDatabase db) {
        String createTopSpamListTable =
                "CREATE TABLE top_spam_list_table (phone_number TEXT NOT NULL PRIMARY KEY,spam_type INTEGER);";
        db.execSQL(createTopSpamListTable);
    }

    static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS top_spam_list_table");
    }

    /**
     * Inserts all entries from the top spam reference list in a single transaction.
     */
    public static void insertAll(Context context, Set list) {
        // One ContentValues is reused; both keys are overwritten on each pass, so no value carries
        // over from one entry to the next.
        ContentValues dbValues = new ContentValues();
        SQLiteDatabase writableDatabase = MultiserviceDatabaseHelper
                .getInstance(context.getApplicationContext())
                .getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            // The unchecked cast means an element that is not a TopSpamEntry throws
            // ClassCastException, which ends the transaction without setTransactionSuccessful and
            // rolls back every row inserted so far.
            for (TopSpamEntry topSpamEntry : (Set<TopSpamEntry>) list) {
                final MultiServiceAccount multiServiceAccount = topSpamEntry.getAccount();
                dbValues.put(
                        "phone_number",
                        multiServiceAccount.getNumber());

                dbValues.put(
                        "spam_type",
                        topSpamEntry.getSpamType().getValue());

                // insert returns -1 instead of throwing on a constraint error, so a number already
                // in the table is skipped and the loop continues.
                writableDatabase.insert(
                        "top_spam_list_table",
                        null,
                        dbValues);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Drops all locally stored top spam numbers.
     */
    public static void clearAll(Context context) {
        SQLiteDatabase writableDatabase = MultiserviceDatabaseHelper
                .getInstance(context)
                .getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            // A null where clause deletes every row.
            writableDatabase.delete("top_spam_list_table", null, null);
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Finds the account spam type in top spam list.
     */
    public static SpamTypeEnum findSpamType(Context context, MultiServiceAccount multiServiceAccount) {
        // Returns null when the number is absent; the primary key allows at most one matching row.
        SQLiteDatabase readableDB = MultiserviceDatabaseHelper.getInstance(context
                .getApplicationContext()).getReadableDatabase();

        final String[] selectionToCheckExisting = {multiServiceAccount.getNumber()};
        final String selection = "phone_number=?";

        Cursor query = readableDB.query("top_spam_list_table",
                columns,
                selection,
                selectionToCheckExisting,
                null,
                null,
                null);
        try {
            if (query != null) {
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndexOrThrow("spam_type");
                    int spamTypeValue = query.getInt(columnIndex);
                    // Converts the stored integer with SpamTypeEnum.fromValue; the finally block
                    // still closes the cursor after this return.
                    return SpamTypeEnum.fromValue(spamTypeValue);
                }
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return null;
    }

    /**
     * Counts the number of local top spam entries.
     */
    public static long count(Context context) {
        // Counts all rows in the table, with no filter.
        return DatabaseUtils.queryNumEntries(
                MultiserviceDatabaseHelper
                        .getInstance(context.getApplicationContext())
                        .getReadableDatabase(),
                "top_spam_list_table");
    }
}
