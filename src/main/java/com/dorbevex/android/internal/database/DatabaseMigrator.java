/*
 * Upgrades an existing SQLite database in one pass. migrate first adds session metadata columns
 * and fills them from the current package and device configuration. It then rewrites each stored
 * log's details into a new JSON shape, adds a byte_size column to logs and fills it per row. The
 * size pass reads the already converted details and writes to the new column, so the order inside
 * migrate matters. estimateSize and convertDetails are helpers for the log passes, and the Context
 * supplies package, locale and network configuration.
 */
package com.dorbevex.android.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.dorbevex.android.internal.support.DateFormatter;

import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DatabaseMigrator {
    private final Context context;

    DatabaseMigrator(Context context) {
        this.context = context;
    }


    /**
     * Returns a rough size. For an object it sums each key's length plus its value's size. For an
     * array it sums the element sizes. For anything else it takes the byte length of the string
     * form in the platform default charset, and null counts as 0. Example: {"ab":[1,"xyz"]} gives
     * 2 + (1 + 3) = 6.
     */
    private long estimateSize(Object object) {
        if (object == null) {
            return 0;
        }

        int size = 0;
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            // Estimate for keys
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key whose value cannot be read adds nothing, not even its own length, because
                // the exception is thrown before the sum is added.
                try {
                    size += key.length() + estimateSize(jsonObject.get(key));
                } catch (JSONException e) {
                    // no content, do not care about size
                    size += 0;
                }
            }
        } else if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            int nbElement = jsonArray.length();
            for (int i = 0; i < nbElement; i++) {
                try {
                    size += estimateSize(jsonArray.get(i));
                } catch (JSONException e) {
                    // no content, do not care about size
                    size += 0;
                }
            }

        } else {
            size = String.valueOf(object).getBytes().length;
        }
        return size;
    }

    /**
     * Rewrites every row's log_details through convertDetails. A row whose text is not valid JSON
     * is stored as an empty object, because convertDetails turns null into a fresh empty object.
     */
    private void migrateLogDetails(SQLiteDatabase database) {
        Cursor logCursor = database.query("logs", new String[]{"_id", "log_details"}, null, null, null, null, null, null);
        if (logCursor != null) {
            try {
                while (logCursor.moveToNext()) {
                    int id = logCursor.getInt(logCursor.getColumnIndex("_id"));
                    String logDetailsString = logCursor.getString(logCursor.getColumnIndex("log_details"));
                    JSONObject logDetails = null;
                    try {
                        logDetails = new JSONObject(logDetailsString);
                    } catch (Exception e) {
                        DatabaseHelper.logger.debug(e.toString());
                    }
                    JSONObject newLogDetails = convertDetails(logDetails);

                    ContentValues values = new ContentValues(1);
                    values.put("log_details", newLogDetails.toString());
                    database.update("logs", values, "_id=?", new String[]{String.valueOf(id)});
                }
            } finally {
                logCursor.close();
            }
        }
    }

    /**
     * Each row's size is the sum of five parts. Example: log_type 12 counts 2 digits, a date that
     * formats to 10 characters counts 10, the name "open" counts 4, details {"a":"bc"} count 3 and
     * a 5-character user id counts 5, giving 24.
     */
    private void computeLogByteSizes(SQLiteDatabase database) {
        Cursor logCursor = database.rawQuery("SELECT * FROM logs", null);
        if (logCursor != null) {
            try {
                while (logCursor.moveToNext()) {
                    int id = logCursor.getInt(logCursor.getColumnIndex("_id"));
                    long typeSize = String.valueOf(logCursor.getLong(logCursor.getColumnIndex("log_type"))).length();
                    // Reads the stored millisecond timestamp. The same variable is then reused for
                    // the formatted string's length, or 0 when formatting yields null.
                    long timestampSize = logCursor.getLong(logCursor.getColumnIndex("log_date"));
                    String timestamp14String = DateFormatter.format(new Date(timestampSize));
                    if (timestamp14String != null) {
                        timestampSize = timestamp14String.length();
                    } else {
                        timestampSize = 0;
                    }
                    long nameSize = logCursor.getString(logCursor.getColumnIndex("log_name")).length();
                    long dataSize = 0;
                    // Unparseable details leave dataSize at 0 instead of stopping the whole pass.
                    try {
                        String logDetailsString = logCursor.getString(logCursor.getColumnIndex("log_details"));
                        JSONObject logDetails = new JSONObject(logDetailsString);
                        dataSize = estimateSize(logDetails);
                    } catch (JSONException e) {
                        DatabaseHelper.logger.debug(e.getLocalizedMessage());
                    }
                    String eventId = logCursor.getString(logCursor.getColumnIndex("log_user_id"));
                    long eventIdSize = eventId != null ? eventId.length() : 0;
                    long byteSize = typeSize + timestampSize + nameSize + dataSize + eventIdSize;
                    database.execSQL("UPDATE logs SET byte_size = " + byteSize + " WHERE _id = " + id + ";");
                }
            } finally {
                logCursor.close();
            }
        }
    }


    /**
     * Adds eleven session columns. Every existing row is filled with the same values, since the
     * UPDATE has no WHERE clause.
     */
    private void addSessionColumns(SQLiteDatabase database) {
        PackageInfo packageInfo = null;
        int SESSION_TIME_OUT = 120;
        try {
            // If the package info cannot be loaded, the version name and code are stored as null
            // rather than aborting the migration.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DatabaseHelper.logger.debug("cannot load version name " + e.toString());
        }

        database.execSQL("ALTER TABLE sessions ADD COLUMN appVersion TEXT;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN sessionTimeOut INTEGER;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN buildNumber INTEGER;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN osVersion TEXT;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN languageCode TEXT;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN countryCode TEXT;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN timeZoneOffset INTEGER;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN timeZoneName TEXT;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN sdkVersion TEXT;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN mobileCountryCode INTEGER;");
        database.execSQL("ALTER TABLE sessions ADD COLUMN mobileNetworkCode INTEGER;");

        // Entries must stay in the same order as the placeholders in the UPDATE below. The
        // language uses Configuration.locale below API 24 and the first entry of getLocales() from
        // 24 on. The offset divides milliseconds by 1000, so UTC+2 (7,200,000 ms) stores 7200.
        Object[] params = {
                packageInfo != null ? packageInfo.versionName : null,
                SESSION_TIME_OUT,
                packageInfo != null ? packageInfo.versionCode : null,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT < 24 ? context.getResources().getConfiguration().locale.toString() : context.getResources().getConfiguration().getLocales().get(0).toString(),
                // country code
                null,
                // Time zone offset in seconds.
                TimeZone.getDefault().getOffset(new Date().getTime()) / 1000,
                TimeZone.getDefault().getID(),
                "6.6.0",
                context.getResources().getConfiguration().mcc,
                context.getResources().getConfiguration().mnc
        };
        database.execSQL("UPDATE sessions SET appVersion =?, sessionTimeOut=?, buildNumber=?, osVersion=?, languageCode=?, countryCode=?, timeZoneOffset=?, timeZoneName=?, sdkVersion=?, mobileCountryCode=?, mobileNetworkCode=?",
                params);
    }

    /**
     * Maps the old TYPE/DETAILS layout to a new object. TYPE "JSON" returns DETAILS itself, and
     * TYPE "STRING" wraps DETAILS as the only entry of a fresh object. Null input, a missing,
     * empty or unknown TYPE, or absent DETAILS all give an empty object. TYPE is trimmed only for
     * the comparisons, so " JSON " still matches.
     */
    JSONObject convertDetails(JSONObject previousDetails) {
        JSONObject newVersion = new JSONObject();
        if (previousDetails != null) {
            String type = previousDetails.optString("TYPE");
            if ("".equals(type)) {
                return newVersion;
            }
            Object details = previousDetails.opt("DETAILS");

            if ("STRING".equals(type.trim())) {
                if (details != null) {
                    try {
                        // If put fails, newVersion stays the empty object created above.
                        newVersion = new JSONObject().put("", details);
                    } catch (JSONException e) {
                        DatabaseHelper.logger.debug(e.getLocalizedMessage());
                    }
                }
            } else if ("JSON".equals(type.trim())) {
                if (details != null) {
                    newVersion = (JSONObject) details;
                }
            }
        }
        return newVersion;
    }

    /**
     * Must run only once on a database in the pre-upgrade layout, because each ALTER TABLE fails
     * on a column that already exists.
     */
    public void migrate(SQLiteDatabase db) {
        addSessionColumns(db);
        migrateLogDetails(db);
        db.execSQL("ALTER TABLE logs ADD COLUMN byte_size INTEGER;");
        computeLogByteSizes(db);
    }
}
