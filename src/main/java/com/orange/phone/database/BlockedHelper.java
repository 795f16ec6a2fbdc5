/*
 * Stores and queries the block status of phone numbers and country codes in two SQLite tables
 * opened through ContactInfoDbHelper. Writes go through persistBlockedStatus, which upserts one
 * row per identifier with a 0/1 flag and a millisecond timestamp. Reads either list flagged
 * entries newest first, look up one identifier, or map every identifier to its flag. Number rows
 * also keep a cause stored as the BlockedCause ordinal, and two precomputed selections split them
 * into manual and other causes. The schema methods create, extend and drop the tables using the
 * database the caller passes in.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockedHelper {

    /**
     * Shared instance created on the first getInstance call; volatile makes a written reference
     * visible to other threads.
     */
    private static volatile BlockedHelper instance = null;
    /**
     * MANUAL is the first constant, so its ordinal is 0 and this reads "blocked_cause=0"; together
     * with the next field it splits rows into manual and all other causes.
     */
    private static final String manualCauseSelection =
            "blocked_cause=" + BlockedHelper.BlockedCause.MANUAL.ordinal();
    private static final String nonManualCauseSelection =
            "blocked_cause!=" + BlockedHelper.BlockedCause.MANUAL.ordinal();

    /**
     * Maps a stored ordinal back to its constant by scanning values(); an ordinal with no
     * constant, such as 9 or -1, falls back to MANUAL instead of throwing.
     */
    private BlockedHelper.BlockedCause causeFromOrdinal(int ordinal) {
        for (BlockedHelper.BlockedCause cause : BlockedHelper.BlockedCause.values()) {
            if (cause.ordinal() == ordinal) {
                return cause;
            }
        }
        return BlockedHelper.BlockedCause.MANUAL;
    }


    /**
     * Creates the numbers table; phone_number has no unique constraint, so keeping one row per
     * number depends on writes going through persistBlockedStatus.
     */
    void createBlockedTable(SQLiteDatabase db) {
        String createBlockedTable = "CREATE TABLE blocked_table ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "phone_number TEXT NOT NULL,"
                + "is_blocked INTEGER,"
                + "last_update_time LONG,"
                + "blocked_cause INTEGER"
                + ");";
        db.execSQL(createBlockedTable);
    }

    /**
     * Drops both tables; IF EXISTS lets this run even when a table was never created.
     */
    void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS blocked_table");
        db.execSQL("DROP TABLE IF EXISTS blocked_countries_table");
    }

    /**
     * Returns all blocked countries.
     */
    public List getBlockedCountries(Context context) {
        // Only rows flagged 1 are returned, most recently updated first; each becomes an entry
        // with the country code as its number and MANUAL as its cause, because the countries table
        // has no cause column.
        List blockedEntries = new ArrayList();

        SQLiteDatabase readableDB = ContactInfoDbHelper.getInstance(context).getReadableDatabase();
        final String selection = "is_blocked=1";
        final String orderBy = "last_update_time DESC";

        Cursor cursor = readableDB.query("blocked_countries_table", BlockedCountryColumns.columns,
                selection, null, null, null, orderBy);

        // The column lookups throw IllegalArgumentException if a column is missing; the finally
        // block still closes the cursor in that case.
        if (cursor != null) {
            try {
                final int idIndex = cursor.getColumnIndexOrThrow("id");
                final int countryCodeIndex = cursor.getColumnIndexOrThrow("country_code");
                final int lastUpdateTimeIndex = cursor.getColumnIndexOrThrow("last_update_time");

                while (cursor.moveToNext()) {
                    final BlockedEntry entry = new BlockedEntry(
                            cursor.getInt(idIndex),
                            cursor.getString(countryCodeIndex),
                            BlockedHelper.BlockedCause.MANUAL,
                            cursor.getLong(lastUpdateTimeIndex));
                    blockedEntries.add(entry);
                }
            } finally {
                cursor.close();
            }
        }

        return blockedEntries;
    }

    /**
     * Returns all manually blocked numbers.
     */
    public List getManuallyBlockedNumbers(Context context) {
        List blockedEntries = new ArrayList();

        SQLiteDatabase readableDB = ContactInfoDbHelper.getInstance(context).getReadableDatabase();
        // Evaluates to "is_blocked=1 AND blocked_cause=0"; rows that were later unblocked stay in
        // the table with flag 0 and are skipped.
        final String selection = "is_blocked=1 AND " + manualCauseSelection;
        final String orderBy = "last_update_time DESC";

        Cursor cursor = readableDB.query("blocked_table", BlockedNumberColumns2.columns,
                selection, null, null, null, orderBy);

        if (cursor != null) {
            try {
                final int idIndex = cursor.getColumnIndexOrThrow("id");
                final int numberIndex = cursor.getColumnIndexOrThrow("phone_number");
                final int lastUpdateTimeIndex = cursor.getColumnIndexOrThrow("last_update_time");

                while (cursor.moveToNext()) {
                    final BlockedEntry entry = new BlockedEntry(
                            cursor.getInt(idIndex),
                            cursor.getString(numberIndex),
                            BlockedHelper.BlockedCause.MANUAL,
                            cursor.getLong(lastUpdateTimeIndex));
                    blockedEntries.add(entry);
                }
            } finally {
                cursor.close();
            }
        }

        return blockedEntries;
    }

    /**
     * Maps every country code in the table, blocked or not, to whether its flag is 1.
     */
    public Map getCountryStatuses(Context context) {
        return getBlockedStatusMap(context, true);
    }


    /**
     * Returns true only when the first row matching the identifier has is_blocked 1; an empty
     * identifier or no matching row gives false. isGlobalList selects the countries table keyed by
     * country code, otherwise the numbers table keyed by phone number.
     */
    private boolean isBlocked(Context context, String number, boolean isGlobalList) {
        if (TextUtils.isEmpty(number)) {
            //No need to check blocked for an empty call
            return false;
        }

        String dbTable;
        String[] projection;
        String selection;
        if (isGlobalList) {
            projection = BlockedCountryColumns.columns;
            dbTable = "blocked_countries_table";
            selection = "country_code=?";
        } else {
            projection = BlockedNumberColumns2.columns;
            dbTable = "blocked_table";
            selection = "phone_number=?";
        }

        SQLiteDatabase readableDB = ContactInfoDbHelper.getInstance(context).getReadableDatabase();
        // The identifier is passed as a bound argument rather than concatenated into the
        // selection, so quotes in it need no escaping.
        String[] selectionArgs = {number};
        Cursor cursor = null;
        boolean isBlocked = false;
        try {
            cursor = readableDB.query(dbTable, projection, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isBlocked = cursor.getInt(cursor.getColumnIndexOrThrow("is_blocked")) == 1;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isBlocked;
    }

    /**
     * Same as getCountryStatuses, but over the phone numbers table.
     */
    public Map getNumberStatuses(Context context) {
        return getBlockedStatusMap(context, false);
    }

    void createCountriesTable(SQLiteDatabase db) {
        String createBlockedCountryListTable = "CREATE TABLE blocked_countries_table ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "country_code TEXT NOT NULL,"
                + "is_blocked INTEGER,"
                + "last_update_time LONG"
                + ");";
        db.execSQL(createBlockedCountryListTable);
    }

    public BlockedHelper() {
    }

    /**
     * Lazily creates the shared instance; the public constructor still allows separate instances,
     * which share state only through the database.
     */
    public static BlockedHelper getInstance() {
        if (instance == null) {
            instance = new BlockedHelper();
        }
        return instance;
    }


    /**
     * Upserts a number row; a null cause leaves an existing row's stored cause unchanged, because
     * no cause value is written.
     */
    public void setBlocked(Context context, String number, boolean isBlocked, BlockedHelper.BlockedCause cause) {
        persistBlockedStatus(context, number, isBlocked, false, cause);
    }

    /**
     * Upserts a country row; the number argument carries the country code, and no cause is stored.
     */
    public void setCountryBlocked(Context context, String number, boolean isBlocked) {
        persistBlockedStatus(context, number, isBlocked, true, null);
    }

    /**
     * Updates every row matching the identifier and inserts a new row only when none matched,
     * inside one transaction so both steps commit together. Example: the first call for a number
     * updates 0 rows and inserts one; a later call with isBlocked false updates that row to 0 and
     * refreshes its time.
     */
    private void persistBlockedStatus(Context context, String number, boolean isBlocked, boolean isGlobalList, BlockedHelper.BlockedCause cause) {
        String dbTable;
        String selection;
        String identifier;
        if (isGlobalList) {
            dbTable = "blocked_countries_table";
            identifier = "country_code";
            selection = identifier + "=?";
        } else {
            dbTable = "blocked_table";
            identifier = "phone_number";
            selection = identifier + "=?";
        }

        ContentValues blockedEntryValues = new ContentValues();
        blockedEntryValues.put(identifier, number);
        blockedEntryValues.put("is_blocked", isBlocked ? 1 : 0);
        blockedEntryValues.put("last_update_time", System.currentTimeMillis());
        // The cause is stored as its ordinal, so reordering the BlockedCause constants would
        // change the meaning of rows already saved.
        if (!isGlobalList && cause != null) {
            blockedEntryValues.put("blocked_cause", cause.ordinal());
        }
        SQLiteDatabase writableDatabase = ContactInfoDbHelper.getInstance(context).getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            String[] selectionArgs = {number};
            int updatedRowsCount = writableDatabase.update(dbTable, blockedEntryValues, selection, selectionArgs);
            if (updatedRowsCount == 0) {
                writableDatabase.insert(dbTable, null, blockedEntryValues);
            }
            // Without this call, endTransaction rolls back both the update and the insert.
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Adds the cause column to an existing numbers table; rows already present get MANUAL's
     * ordinal, 0, as their value.
     */
    void addCauseColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE blocked_table"
                + " ADD COLUMN blocked_cause INTEGER DEFAULT " + BlockedHelper.BlockedCause.MANUAL.ordinal());
    }

    /**
     * Reads every row of the chosen table, unordered, into identifier-to-flag entries; when an
     * identifier appears in several rows, the last row read overwrites the earlier ones.
     */
    private Map getBlockedStatusMap(Context context, boolean isGlobalList) {
        String dbTable;
        String[] projection;
        String identifier;

        if (isGlobalList) {
            projection = BlockedCountryColumns.columns;
            dbTable = "blocked_countries_table";
            identifier = "country_code";
        } else {
            projection = BlockedNumberColumns2.columns;
            dbTable = "blocked_table";
            identifier = "phone_number";
        }

        Map blockedStatuses = new HashMap<>();

        SQLiteDatabase readableDB = ContactInfoDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readableDB.query(dbTable, projection, null, null, null, null, null);
            if (cursor != null) {
                int identifierIndex = cursor.getColumnIndexOrThrow(identifier);
                final int isBlockedIndex = cursor.getColumnIndexOrThrow("is_blocked");
                while (cursor.moveToNext()) {
                    final String identifierValue = cursor.getString(identifierIndex);
                    final boolean isBlocked = cursor.getInt(isBlockedIndex) == 1;
                    blockedStatuses.put(identifierValue, isBlocked);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blockedStatuses;
    }

    /**
     * Returns all numbers blocked for a cause other than manual.
     */
    public List getBlockedNumbers(Context context) {
        // Unlike the manual list, this one decodes each row's stored cause; for example, an
        // ordinal of 2 becomes MALICIOUS_COMMUNITY.
        List blockedEntries = new ArrayList();

        SQLiteDatabase readableDB = ContactInfoDbHelper.getInstance(context).getReadableDatabase();
        final String selection = "is_blocked=1 AND " + nonManualCauseSelection;
        final String orderBy = "last_update_time DESC";

        Cursor cursor = readableDB.query("blocked_table", BlockedNumberColumns2.columns,
                selection, null, null, null, orderBy);

        if (cursor != null) {
            try {
                final int idIndex = cursor.getColumnIndexOrThrow("id");
                final int numberIndex = cursor.getColumnIndexOrThrow("phone_number");
                final int lastUpdateTimeIndex = cursor.getColumnIndexOrThrow("last_update_time");
                final int blockedCauseIndex = cursor.getColumnIndexOrThrow("blocked_cause");

                while (cursor.moveToNext()) {
                    final BlockedEntry entry = new BlockedEntry(
                            cursor.getInt(idIndex),
                            cursor.getString(numberIndex),
                            causeFromOrdinal(cursor.getInt(blockedCauseIndex)),
                            cursor.getLong(lastUpdateTimeIndex));
                    blockedEntries.add(entry);
                }
            } finally {
                cursor.close();
            }
        }

        return blockedEntries;
    }

    /**
     * Checks the countries table; the number argument is matched against country_code.
     */
    public boolean isCountryBlocked(Context context, String number) {
        return isBlocked(context, number, true);
    }

/**
 * Block causes are persisted by ordinal, so the declaration order is part of the stored format.
 */
public enum BlockedCause {
    MANUAL, COUNTRY, MALICIOUS_COMMUNITY, TELEMARKETING_COMMUNITY, MALICIOUS_USER, TELEMARKETING_USER
}
}
