/*
 * Keeps one row of directory details per account phone number in reverse_directory_table, in the
 * database that MultiserviceDatabaseHelper opens; each row holds the name, address, category,
 * provider, profile images and flags. Package-private schema methods create, drop and widen the
 * table on a SQLiteDatabase that is passed in. The static lock guards instance creation and is
 * held across each save and each query, so calls made through this class never overlap.
 * saveReverseDirectoryInfo flattens an info into one row, and both queries pass their cursor to
 * readReverseDirectoryInfos, which returns a Map from phone number to ReverseDirectoryInfo.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * ReverseDirectoryDao is an object which serves as an interface between the reverse directory table and the rest of the application.
 */
public class ReverseDirectoryDao {

    /**
     * Single monitor for getInstance and for every database call in this class; it orders only
     * access made through this DAO, not other users of the same database.
     */
    private static final Object lock = new Object();

    private static ReverseDirectoryDao instance;

    /**
     * Private, so that instances come only from getInstance.
     */
    private ReverseDirectoryDao() {
    }

    /**
     * Unlike the premium number table, phone_number has no NOT NULL constraint here. LONG yields
     * NUMERIC affinity, so last_update_time values compare as numbers against the bound cutoff
     * text.
     */
    void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + ReverseDirectoryColumns.TABLE_NAME + " (");
        builder.append(ReverseDirectoryColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append(ReverseDirectoryColumns.PHONE_NUMBER + " TEXT,");
        builder.append(ReverseDirectoryColumns.NAME + " TEXT,");
        builder.append(ReverseDirectoryColumns.STREET + " TEXT,");
        builder.append(ReverseDirectoryColumns.ZIP_CODE + " TEXT,");
        builder.append(ReverseDirectoryColumns.CITY + " TEXT,");
        builder.append(ReverseDirectoryColumns.CATEGORY + " TEXT,");
        builder.append(ReverseDirectoryColumns.NORMALIZED_CATEGORY + " TEXT,");
        builder.append(ReverseDirectoryColumns.IS_BUSINESS + " INTEGER,");
        builder.append(ReverseDirectoryColumns.IS_PERSON + " INTEGER,");
        builder.append(ReverseDirectoryColumns.IS_CALLER_PRESENTATION + " INTEGER,");
        builder.append(ReverseDirectoryColumns.PROVIDER + " TEXT,");
        builder.append(ReverseDirectoryColumns.PROVIDER_ICON_URL + " TEXT,");
        builder.append(ReverseDirectoryColumns.LAST_UPDATE + " LONG,");
        builder.append(ReverseDirectoryColumns.MODIFIED_BY_USER + " INTEGER,");
        builder.append(ReverseDirectoryColumns.SMALL_PROFILE_IMAGE_URL + " TEXT,");
        builder.append(ReverseDirectoryColumns.MEDIUM_PROFILE_IMAGE_URL + " TEXT");
        builder.append(");");
        String sql = builder.toString();
        db.execSQL(sql);
    }

    void dropTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE IF EXISTS " + ReverseDirectoryColumns.TABLE_NAME);
        String sql = builder.toString();
        db.execSQL(sql);
    }

    /**
     * This method and the next two add-column methods give rows already in the table 0, which the
     * reader turns into false.
     */
    void addIsCallerPresentationColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + ReverseDirectoryColumns.TABLE_NAME +
                " ADD COLUMN " + ReverseDirectoryColumns.IS_CALLER_PRESENTATION + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    void addIsPersonColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + ReverseDirectoryColumns.TABLE_NAME +
                " ADD COLUMN " + ReverseDirectoryColumns.IS_PERSON + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    void addModifiedByUserColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + ReverseDirectoryColumns.TABLE_NAME +
                " ADD COLUMN " + ReverseDirectoryColumns.MODIFIED_BY_USER + " INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * SQLite accepts a bare word after DEFAULT as a text literal, so rows already in the table get
     * the text UNKNOWN.
     */
    void addNormalizedCategoryColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + ReverseDirectoryColumns.TABLE_NAME +
                " ADD COLUMN " + ReverseDirectoryColumns.NORMALIZED_CATEGORY + " TEXT DEFAULT UNKNOWN";
        db.execSQL(sql);
    }

    /**
     * SQLite's ALTER TABLE adds one column per statement, hence the two statements; rows already
     * in the table get NULL in both new columns.
     */
    void addProfileImageUrlColumns(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + ReverseDirectoryColumns.TABLE_NAME +
                " ADD COLUMN " + ReverseDirectoryColumns.SMALL_PROFILE_IMAGE_URL + " TEXT DEFAULT NULL";
        db.execSQL(sql);
        sql = "ALTER TABLE " + ReverseDirectoryColumns.TABLE_NAME +
                " ADD COLUMN " + ReverseDirectoryColumns.MEDIUM_PROFILE_IMAGE_URL + " TEXT DEFAULT NULL";
        db.execSQL(sql);
    }


    /**
     * The check and the creation run under the lock, so concurrent first calls still create only
     * one instance.
     */
    public static ReverseDirectoryDao getInstance() {
        synchronized(lock) {
            if (instance == null) {
                instance = new ReverseDirectoryDao();
            }
        }
        return instance;
    }

    /**
     * Saves a {@link ReverseDirectoryInfo} object in the database
     *
     * @param context the application context
     * @param account the account
     * @param reverseDirectoryInfo the {@link ReverseDirectoryInfo} object to save
     */
    public void saveReverseDirectoryInfo(Context context, MultiServiceAccount account, ReverseDirectoryInfo reverseDirectoryInfo) {
        // The values are gathered before the lock is taken, so only the database work is
        // serialized.
        String accountPhoneNumber = account.getPhoneNumber();

        ContentValues cv = new ContentValues();
        cv.put(ReverseDirectoryColumns.PHONE_NUMBER, accountPhoneNumber);
        cv.put(ReverseDirectoryColumns.NAME, reverseDirectoryInfo.getName());
        cv.put(ReverseDirectoryColumns.STREET, reverseDirectoryInfo.getStreet());
        cv.put(ReverseDirectoryColumns.ZIP_CODE, reverseDirectoryInfo.getZipCode());
        cv.put(ReverseDirectoryColumns.CITY, reverseDirectoryInfo.getCity());
        cv.put(ReverseDirectoryColumns.CATEGORY, reverseDirectoryInfo.getCategory());
        cv.put(ReverseDirectoryColumns.SMALL_PROFILE_IMAGE_URL, reverseDirectoryInfo.getSmallProfileImageUrl());
        cv.put(ReverseDirectoryColumns.MEDIUM_PROFILE_IMAGE_URL, reverseDirectoryInfo.getMediumProfileImageUrl());
        cv.put(ReverseDirectoryColumns.NORMALIZED_CATEGORY, reverseDirectoryInfo.getNormalizedCategory());
        cv.put(ReverseDirectoryColumns.IS_BUSINESS, reverseDirectoryInfo.isBusiness() ? 1 : 0);
        cv.put(ReverseDirectoryColumns.IS_PERSON, reverseDirectoryInfo.isPerson() ? 1 : 0);
        cv.put(ReverseDirectoryColumns.IS_CALLER_PRESENTATION, reverseDirectoryInfo.isStopSecret() ? 1 : 0);
        cv.put(ReverseDirectoryColumns.PROVIDER, reverseDirectoryInfo.getProvider());
        cv.put(ReverseDirectoryColumns.PROVIDER_ICON_URL, reverseDirectoryInfo.getIconUrl());
        // last_update_time is the save time, so getReverseDirectoryInfosUpdatedSince counts a
        // record's age from its latest save.
        cv.put(ReverseDirectoryColumns.LAST_UPDATE, System.currentTimeMillis());
        cv.put(ReverseDirectoryColumns.MODIFIED_BY_USER, reverseDirectoryInfo.isModifiedByUser() ? 1 : 0);

        synchronized (lock) {
            SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();

            try {
                String[] parameters = new String[]{accountPhoneNumber};
                // The update rewrites every row already holding this number, and the insert runs
                // only when none matched, so repeat saves replace a row rather than add one. Both
                // run in one transaction that commits only after setTransactionSuccessful.
                int count = db.update(ReverseDirectoryColumns.TABLE_NAME, cv, ReverseDirectoryColumns.PHONE_NUMBER + "=?", parameters);
                if (count == 0) {
                    db.insert(ReverseDirectoryColumns.TABLE_NAME, null, cv);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Get all reverse directory infos newer than a duration
     *
     * @param context the application context
     * @param duration the duration in millis to scan last_update_time column
     * @return a {@link Map} of recent reverse directory infos
     */
    public Map getReverseDirectoryInfosUpdatedSince(Context context, long duration) {

        // The cutoff is fixed before waiting on the lock. Rows strictly newer than now minus
        // duration qualify; for example, a duration of 86,400,000 keeps rows saved in the last 24
        // hours.
        long oldTime = System.currentTimeMillis() - duration;

        synchronized (lock) {
            SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context).getReadableDatabase();
            String[] parameters = new String[] { String.valueOf(oldTime) };
            try (Cursor cursor = db.query(ReverseDirectoryColumns.TABLE_NAME,
                    ReverseDirectoryColumns.columns,
                    ReverseDirectoryColumns.LAST_UPDATE + " > ?",
                    parameters,
                    null, null, null)) {
                // Java skips close for a null resource, and readReverseDirectoryInfos returns an
                // empty map for a null cursor, so a null cursor is handled on this path. The
                // cursor closes after the map is built.
                return readReverseDirectoryInfos(cursor);
            }
        }
    }

    /**
     * Rebuilds ReverseDirectoryInfo objects row by row and resolves each column index by name on
     * every row. The name goes to setUserModifiedName when modified_by_user is 1 and to setName
     * otherwise; the other flags are true only for a stored 1. Rows sharing a phone number
     * overwrite one another in the HashMap, so the last one read wins.
     */
    private Map readReverseDirectoryInfos(Cursor cursor) {
        Map reverseDirectoryInfos = new HashMap();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReverseDirectoryInfo reverseDirectoryInfo = new ReverseDirectoryInfo();
                String name = cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.NAME));
                boolean modifiedByUser = cursor.getInt(cursor.getColumnIndex(ReverseDirectoryColumns.MODIFIED_BY_USER)) == 1;
                if (modifiedByUser) {
                    reverseDirectoryInfo.setUserModifiedName(name);
                }
                else {
                    reverseDirectoryInfo.setName(name);
                }
                reverseDirectoryInfo.setStreet(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.STREET)));
                reverseDirectoryInfo.setZipCode(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.ZIP_CODE)));
                reverseDirectoryInfo.setCity(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.CITY)));
                reverseDirectoryInfo.setCategory(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.CATEGORY)));
                reverseDirectoryInfo.setNormalizedCategory(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.NORMALIZED_CATEGORY)));
                reverseDirectoryInfo.setProvider(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.PROVIDER)));
                reverseDirectoryInfo.setIconUrl(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.PROVIDER_ICON_URL)));
                reverseDirectoryInfo.setSmallProfileImageUrl(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.SMALL_PROFILE_IMAGE_URL)));
                reverseDirectoryInfo.setMediumProfileImageUrl(cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.MEDIUM_PROFILE_IMAGE_URL)));
                reverseDirectoryInfo.setBusiness(cursor.getInt(cursor.getColumnIndex(ReverseDirectoryColumns.IS_BUSINESS)) == 1);
                reverseDirectoryInfo.setPerson(cursor.getInt(cursor.getColumnIndex(ReverseDirectoryColumns.IS_PERSON)) == 1);
                reverseDirectoryInfo.setStopSecret(cursor.getInt(cursor.getColumnIndex(ReverseDirectoryColumns.IS_CALLER_PRESENTATION)) == 1);
                // The timestamp comes from last_update_time, the save time written by
                // saveReverseDirectoryInfo.
                reverseDirectoryInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex(ReverseDirectoryColumns.LAST_UPDATE)));
                String accountPhoneNumber = cursor.getString(cursor.getColumnIndex(ReverseDirectoryColumns.PHONE_NUMBER));
                reverseDirectoryInfos.put(accountPhoneNumber, reverseDirectoryInfo);
            }
        }

        return reverseDirectoryInfos;
    }

    /**
     * Retrieve all the indexed reverse directories as a Map, matching by name
     *
     * @param context the application context
     * @param criteria the criteria used to match on name column
     *
     * @return all the indexed reverse directories
     */
    public Map getReverseDirectoryInfosByName(Context context, String criteria) {

        // Null or empty criteria returns an empty map without opening the database or taking the
        // lock.
        if (TextUtils.isEmpty(criteria)) return new HashMap();

        synchronized (lock) {
            SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context).getReadableDatabase();
            // Wrapping the criteria in % gives a substring match on name. SQLite LIKE ignores
            // ASCII case by default, and any % or _ in the criteria acts as a wildcard because it
            // is not escaped.
            String[] parameters = new String[] { "%" + criteria + "%" };
            try (Cursor cursor = db.query(ReverseDirectoryColumns.TABLE_NAME,
                    ReverseDirectoryColumns.columns,
                    ReverseDirectoryColumns.NAME + " LIKE ?",
                    parameters,
                    null, null, null)) {
                cursor.getCount();
                return readReverseDirectoryInfos(cursor);
            }
        }
    }
}
