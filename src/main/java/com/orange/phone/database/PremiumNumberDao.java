/*
 * Persists one tariff record per phone number in premium_number_table, in the database that
 * MultiserviceDatabaseHelper opens, and reads those records back. The package-private schema
 * methods act on a SQLiteDatabase that is passed in, while the public methods open the database
 * through the helper themselves. savePremiumNumber flattens a PremiumNumberInfo into one row and
 * turns its arrays into Arrays.toString text; readPremiumNumbers reverses this with parseIntArray
 * and parseDoubleArray. Both queries, by update time and by editor substring, pass their cursor to
 * that reader and return a Map from phone number to PremiumNumberInfo.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.premiumnumber.PremiumNumberInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Data Access Object used to manage the premium number table in Multiservice DB.
 */
public class PremiumNumberDao {

    /**
     * Shared instance handed out by getInstance; volatile makes an assigned reference visible to
     * other threads. The class has no instance fields, so any instance behaves the same.
     */
    private static volatile PremiumNumberDao instance;

    /**
     * Builds the full current schema, increment_cost and type included, in one CREATE TABLE.
     * addIncrementCostColumn and addTypeColumn only suit a table created without those columns,
     * because SQLite rejects ADD COLUMN for a name that already exists.
     */
    void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE premium_number_table (");
        builder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("phone_number TEXT NOT NULL,");
        // SQLite has no LONG type; this declared type gives the column NUMERIC affinity, so
        // millisecond values stay integers and the bound text in the last_update_time > ? filter
        // is compared as a number.
        builder.append("last_update_time LONG,");
        // Booleans are stored as 0 or 1, and the reader takes only 1 as true.
        builder.append("is_premium INTEGER,");
        builder.append("is_for_france INTEGER,");
        builder.append("tariff TEXT,");
        builder.append("editor TEXT,");
        builder.append("category TEXT,");
        builder.append("color TEXT,");
        // DOUBLE contains DOUB, which gives the column REAL affinity in SQLite.
        builder.append("op_call_charged DOUBLE,");
        // The four slice columns hold the Arrays.toString text written by savePremiumNumber, such
        // as [30, 60], or the word null for a null array.
        builder.append("prices_slices TEXT,");
        builder.append("prices_per_slice TEXT,");
        builder.append("fixed_fee_slices TEXT,");
        builder.append("fixed_fees_per_slice TEXT,");
        builder.append("increment_cost TEXT,"); // nullable
        builder.append("type TEXT,"); // nullable
        builder.append("currency TEXT");
        builder.append(");");
        String sql = builder.toString();
        db.execSQL(sql);
    }

    void dropTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE IF EXISTS premium_number_table");
        String sql = builder.toString();
        db.execSQL(sql);
    }

    /**
     * Rows already in the table read 0 in the new column.
     */
    void addIncrementCostColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE premium_number_table" +
                " ADD COLUMN increment_cost INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * Rows already in the table read NULL for type.
     */
    void addTypeColumn(SQLiteDatabase db) {
        String sql = "ALTER TABLE premium_number_table" +
                " ADD COLUMN type TEXT";
        db.execSQL(sql);
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PremiumNumberDao getInstance() {
        if (instance == null) {
            instance = new PremiumNumberDao();
        }
        return instance;
    }

    /**
     * Reverses Arrays.toString for an int array: brackets are removed and the rest is split on a
     * comma and space, so "[30, 60]" gives {30, 60}. Empty text or the word null gives null. An
     * element that does not parse becomes 0, and so does the single empty element left by "[]",
     * which therefore gives {0} rather than an empty array.
     */
    private int[] parseIntArray(String arrayStr) {
        if (TextUtils.isEmpty(arrayStr) || arrayStr.equals("null")) return null;
        String[] elements = arrayStr.replace("[", "").replace("]", "").split(", ");

        int[] result = new int[elements.length];
        for (int index = 0; index < result.length; index++) {
            try {
                result[index] = Integer.parseInt(elements[index]);
            } catch (NumberFormatException nfe) {
                result[index] = 0;
            }
        }

        return result;
    }

    /**
     *  Insert or update PremiumNumberInfo for a given MultiServiceAccount in DB
     *
     *  @param context , current application context
     *  @param account , Account we wish to save a tariff number with all the associated info
     *  @param premiumNumberInfo , details of the associated Tariff
     */
    public void savePremiumNumber(Context context, MultiServiceAccount account, PremiumNumberInfo premiumNumberInfo) {
        // The account's phone number, not anything in premiumNumberInfo, is the row key used by
        // the update below.
        String accountPhoneNumber = account.getPhoneNumber();
        ContentValues cv = new ContentValues();
        cv.put("phone_number", accountPhoneNumber);
        // Save Tariff Detail
        cv.put("is_for_france", premiumNumberInfo.isForFrance ? 1 : 0);
        cv.put("is_premium", premiumNumberInfo.isPremium ? 1 : 0);
        // The info's creationTime, not the save time, goes into last_update_time, so
        // getPremiumNumbersUpdatedSince ages a record from when its info was created.
        cv.put("last_update_time", premiumNumberInfo.creationTime);
        cv.put("tariff", premiumNumberInfo.tariff);
        cv.put("editor", premiumNumberInfo.editor);
        cv.put("category", premiumNumberInfo.category);
        cv.put("increment_cost", premiumNumberInfo.incrementCost);
        cv.put("color", premiumNumberInfo.tariffColor);
        cv.put("type", premiumNumberInfo.type);
        cv.put("op_call_charged", premiumNumberInfo.operatorCallCharged);
        // Arrays.toString writes a null array as null and any other array as [a, b]; the parse
        // methods in this class read both forms back.
        cv.put("prices_slices", Arrays.toString(premiumNumberInfo.perMinSlices));
        cv.put("prices_per_slice", Arrays.toString(premiumNumberInfo.perMinPrices));
        cv.put("fixed_fee_slices", Arrays.toString(premiumNumberInfo.fixedFeeSlices));
        cv.put("fixed_fees_per_slice", Arrays.toString(premiumNumberInfo.fixedFeePrices));
        cv.put("currency", premiumNumberInfo.getCurrency());

        SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context).getWritableDatabase();
        // The update and the possible insert run in one transaction. endTransaction commits only
        // after setTransactionSuccessful, so an exception from either call rolls both back.
        db.beginTransaction();

        try {
            String[] parameters = new String[]{accountPhoneNumber};
            // The update rewrites every row already holding this number. The insert runs only when
            // none matched, so saving the same number again replaces its row instead of adding
            // one.
            int count = db.update("premium_number_table", cv, "phone_number=?", parameters);
            if (count == 0) {
                db.insert("premium_number_table", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     *  Get all the indexed tariff numbers as a Map, matching phone number as key
     *
     *  @param context         the application context
     *  @param duration        the duration in millis to scan last_update_time column
     */
    public Map getPremiumNumbersUpdatedSince(Context context, long duration) {
        // The cutoff is now minus duration, and the filter is strict: with now at 1,000,000 and
        // duration at 600,000, only rows with last_update_time above 400,000 are returned.
        long oldTime = System.currentTimeMillis() - duration;
        SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context).getReadableDatabase();
        String[] parameters = new String[] { String.valueOf(oldTime) };
        try (Cursor cursor = db.query("premium_number_table",
                PremiumNumberColumns.columnNames,
                "last_update_time > ?",
                parameters,null, null, null)) {
            // A null cursor gives an empty map and never reaches readPremiumNumbers.
            if (cursor == null)
                return new HashMap();
            // The try-with-resources closes the cursor once the map is built; the map holds values
            // already copied out of it.
            return readPremiumNumbers(cursor);
        }
    }

    /**
     * Turns each cursor row into a PremiumNumberInfo keyed by its phone_number, and a later row
     * with the same number replaces the earlier one in the HashMap. Required columns are located
     * with getColumnIndexOrThrow, which throws when a name is missing. increment_cost and type,
     * the two columns added by ALTER TABLE, use getColumnIndex instead, which returns -1. The
     * indexes are resolved once before the loop and reused for every row.
     */
    private Map readPremiumNumbers(Cursor cursor) {
        Map premiumNumbers = new HashMap();

        int isForFranceIndex = cursor.getColumnIndexOrThrow("is_for_france");
        int isPremiumIndex = cursor.getColumnIndexOrThrow("is_premium");
        int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update_time");
        int tandemPriceIndex = cursor.getColumnIndexOrThrow("tariff");
        int qualifiedCompanyIndex = cursor.getColumnIndexOrThrow("editor");
        int categoryIndex = cursor.getColumnIndexOrThrow("category");
        int colorIndex = cursor.getColumnIndexOrThrow("color");
        int qualifiedRateBssIndex = cursor.getColumnIndexOrThrow("op_call_charged");
        int phoneNumberIndex = cursor.getColumnIndexOrThrow("phone_number");
        int incrementCostIndex = cursor.getColumnIndex("increment_cost");
        int typeIndex = cursor.getColumnIndex("type");

        while (cursor.moveToNext()) {
            PremiumNumberInfo premiumNumberInfo = new PremiumNumberInfo();

            // Only a stored 1 yields true; any other integer yields false.
            premiumNumberInfo.isForFrance = cursor.getInt(isForFranceIndex) == 1;
            premiumNumberInfo.isPremium = cursor.getInt(isPremiumIndex) == 1;
            premiumNumberInfo.creationTime = cursor.getLong(lastUpdateIndex);
            premiumNumberInfo.tariff = cursor.getString(tandemPriceIndex);
            premiumNumberInfo.editor = cursor.getString(qualifiedCompanyIndex);
            premiumNumberInfo.category = cursor.getString(categoryIndex);
            premiumNumberInfo.tariffColor = cursor.getString(colorIndex);
            premiumNumberInfo.operatorCallCharged = cursor.getDouble(qualifiedRateBssIndex);
            premiumNumberInfo.incrementCost = cursor.getInt(incrementCostIndex);
            premiumNumberInfo.type = cursor.getString(typeIndex);

            // Empty or NULL text leaves the field untouched; otherwise parseIntArray decides, and
            // the stored word null also yields null.
            String prices_slices = cursor.getString(cursor.getColumnIndexOrThrow("prices_slices"));
            if (!TextUtils.isEmpty(prices_slices))
                premiumNumberInfo.perMinSlices = parseIntArray(prices_slices);

            String prices_per_slice = cursor.getString(cursor.getColumnIndexOrThrow("prices_per_slice"));
            if (!TextUtils.isEmpty(prices_per_slice)) {
                premiumNumberInfo.perMinPrices = parseDoubleArray(prices_per_slice);
                // Erase the tab if filled with "-1"
                if (premiumNumberInfo.perMinPrices != null
                        && (premiumNumberInfo.perMinPrices.length == 0
                        || premiumNumberInfo.perMinPrices[0] == -1)) {
                    premiumNumberInfo.perMinSlices = null;
                }
            }

            String fixed_fee_slices = cursor.getString(cursor.getColumnIndexOrThrow("fixed_fee_slices"));
            if (!TextUtils.isEmpty(fixed_fee_slices))
                premiumNumberInfo.fixedFeeSlices = parseIntArray(fixed_fee_slices);

            String fixed_fee_per_slice = cursor.getString(cursor.getColumnIndexOrThrow("fixed_fees_per_slice"));
            if (!TextUtils.isEmpty(fixed_fee_per_slice)) {
                premiumNumberInfo.fixedFeePrices = parseDoubleArray(fixed_fee_per_slice);
                // Erase the tab if filled with "-1"
                if (premiumNumberInfo.fixedFeePrices != null
                        && (premiumNumberInfo.fixedFeePrices.length == 0 || premiumNumberInfo.fixedFeePrices[0] == -1)) {
                    // Only the first parsed price is tested, so [-1, 2.5] is cleared just like
                    // [-1].
                    premiumNumberInfo.fixedFeePrices = null;
                }
            }

            // Currency is written here straight into the field, while savePremiumNumber reads it
            // through getCurrency.
            premiumNumberInfo.currency = cursor.getString(cursor.getColumnIndexOrThrow("currency"));

            premiumNumbers.put(cursor.getString(phoneNumberIndex), premiumNumberInfo);
        }

        return premiumNumbers;
    }

    /**
     * Double counterpart of parseIntArray with the same splitting: "[0.8, 1.5]" gives {0.8, 1.5},
     * and an element that fails Double.parseDouble becomes 0.0.
     */
    private double[] parseDoubleArray(String arrayStr) {
        if (TextUtils.isEmpty(arrayStr) || arrayStr.equals("null")) return null;
        String[] elements = arrayStr.replace("[", "").replace("]", "").split(", ");

        double[] result = new double[elements.length];
        for (int index = 0; index < result.length; index++) {
            try {
                result[index] = Double.parseDouble(elements[index]);
            } catch (NumberFormatException nfe) {
                result[index] = 0.0;
            }
        }

        return result;
    }

    /**
     * @param context the application context
     * @param criteria the criteria used to match on editor column
     *
     * @return all the indexed tariff numbers as a Map, matching phone number as key
     */
    public Map getPremiumNumbersByEditor(Context context, String criteria) {

        // Null or empty criteria returns an empty map without opening the database.
        if (TextUtils.isEmpty(criteria)) return new HashMap();

        SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context).getReadableDatabase();
        // Wrapping the criteria in % makes this a substring match, so criteria ab matches any
        // editor containing ab. SQLite LIKE ignores ASCII case by default, and any % or _ inside
        // the criteria acts as a wildcard because it is not escaped.
        String[] parameters = new String[] { "%" + criteria + "%" };
        try (Cursor cursor = db.query("premium_number_table",
                PremiumNumberColumns.columnNames,
                "editor LIKE ? ",
                parameters,
                null, null, null)) {
            return readPremiumNumbers(cursor);
        }
    }
}
