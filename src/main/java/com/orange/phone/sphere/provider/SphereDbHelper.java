/*
 * Opens sphere.db, a single key/value table whose rows are the DEFAULTS keys. A fresh database
 * gets the table with every default inserted; an upgrade reads the old rows, renames legacy keys
 * when the old version is below 4, drops and recreates the seeded table, then writes the saved
 * values back over the defaults. The constructor also registers the settings URI in the provider's
 * shared matcher.
 */
package com.orange.phone.sphere.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.orange.phone.util.CursorUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * A basic SQLite database for basic K/V storage.
 * Handles the creation and migration of the database.
 */
class SphereDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sphere.db";
    private static final int DB_VERSION = 5;

    SphereDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Uri uri = SettingsContract.getSettingsUri(context);
        String authority = uri.getAuthority();
        // getPath returns "/settings"; removing the leading slash gives the "settings" path that
        // addURI expects.
        String path = uri.getPath().substring(1);
        OdSphereProvider.URI_MATCHER.addURI(authority, path, 11);
    }

    private void createTable(SQLiteDatabase db) {
        // key is the primary key, so inserting a default for a key already present makes
        // insertOrThrow throw; onUpgrade drops the table before calling this.
        db.execSQL("CREATE TABLE IF NOT EXISTS sphere("
            + "key" + " TEXT NOT NULL PRIMARY KEY,"
            + "value" + " TEXT"
            + ");");
        // insert default values
        for (Map.Entry<String, Object> defaultValues : SettingsContract.DEFAULTS.entrySet()) {
            insertDefault(db, defaultValues.getKey(), defaultValues.getValue());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // get all values and migrate them to the new storage format
        Cursor cursor = null;
        try {
            // Every row is read into memory before the table is dropped, because the drop discards
            // them.
            cursor = db.query("sphere", null, null, null, null, null, null);
            if (cursor == null) {
                throw new SQLiteDatabaseCorruptException("Query failed: sphere");
            }
            ArrayList<ContentValues> values = new ArrayList<>();
            while (cursor.moveToNext()) {
                String key = null;
                int keyIndex = cursor.getColumnIndex("key");
                if (keyIndex != -1) {
                    key = cursor.getString(keyIndex);
                }
                String value = null;
                int valueIndex = cursor.getColumnIndex("value");
                if (valueIndex != -1) {
                    value = cursor.getString(valueIndex);
                }
                // Rows with a null value are skipped, so after recreation those keys hold their
                // default.
                if (key != null && value != null) {
                    ContentValues row = new ContentValues();
                    row.put("key", key);
                    row.put("value", value);
                    values.add(row);
                }
            }
            ArrayList<ContentValues> valuesToRestore;
            if (oldVersion < 4) { // old storage used until v3
                valuesToRestore = OdSphereProvider.migrateLegacyValues(values);
            } else { // already migrated values can be reused as is
                valuesToRestore = values;
            }
            db.execSQL("DROP TABLE IF EXISTS " + "sphere"); // drop existing table
            createTable(db); // recreate with default values
            // restore the stored values over the defaults
            for (ContentValues row : valuesToRestore) {
                String key = row.getAsString("key");
                String[] whereArgs = new String[] { key };
                // An update, not an insert: a saved key absent from DEFAULTS matches no row and is
                // lost, so a key removed from the defaults disappears on upgrade.
                db.update(
                        "sphere",
                        row,
                        OdSphereProvider.getKeySelection(),
                        whereArgs);
            }
        } finally {
            CursorUtil.closeCursor(cursor); // safe if null
        }
    }

    private void insertDefault(SQLiteDatabase db, String key, Object defaultValue) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        // Values are stored as text, so an Integer 0 becomes "0"; SphereSettings parses numbers
        // back.
        row.put("value", defaultValue == null ? null : defaultValue.toString());
        db.insertOrThrow("sphere", null, row);
    }
}
