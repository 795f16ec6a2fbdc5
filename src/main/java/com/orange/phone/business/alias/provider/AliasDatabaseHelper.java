/*
 * Owns the SQLite file behind the alias settings provider: one key/value table named service, with
 * one text row per setting. Creating the database inserts a row for each entry in
 * AliasCodes.defaults. Upgrading first patches a few old values in place, then rebuilds the table
 * and copies stored values onto a fresh set of default rows. The constructor also registers the
 * service URI with AliasServiceProvider's matcher, so the provider recognises its URI only after
 * this helper has been built.
 */
package com.orange.phone.business.alias.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.util.CursorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class AliasDatabaseHelper extends SQLiteOpenHelper {
    AliasDatabaseHelper(Context context) {
        // Schema version 46; opening a file with a lower version runs onUpgrade.
        super(context, "alias.db", (SQLiteDatabase.CursorFactory) null, 46);
        Uri buildServiceUri = AliasCodes.buildServiceUri(context);
        // The path loses its leading slash, e.g. "/service" becomes "service", and is mapped to
        // code 1, the code the provider's methods check for.
        AliasServiceProvider.uriMatcher.addURI(buildServiceUri.getAuthority(), buildServiceUri.getPath().substring(1), 1);
    }

    private void insertRow(SQLiteDatabase sQLiteDatabase, String str, String str2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", str);
        contentValues.put("value", str2);
        // insertOrThrow raises an SQLException if the key already exists. createTable only runs on
        // a new or just-dropped table, so each default key is inserted once.
        sQLiteDatabase.insertOrThrow("service", null, contentValues);
    }

    // Drops and recreates the table with defaults, then restores the stored values
    private void recreateTable(SQLiteDatabase sQLiteDatabase) {
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.query("service", null, null, null, null, null, null);
            if (cursor != null) {
                ArrayList arrayList = new ArrayList();
                while (cursor.moveToNext()) {
                    String str = null;
                    int columnIndex = cursor.getColumnIndex("key");
                    String string = columnIndex != -1 ? cursor.getString(columnIndex) : null;
                    int columnIndex2 = cursor.getColumnIndex("value");
                    if (columnIndex2 != -1) {
                        str = cursor.getString(columnIndex2);
                    }
                    // Rows with a null key or null value are not kept, so those settings come back
                    // with their default after the rebuild.
                    if (!(string == null || str == null)) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("key", string);
                        contentValues.put("value", str);
                        arrayList.add(contentValues);
                    }
                }
                // The table is dropped only after every row has been copied into memory, because
                // those copies are all that is left to restore from.
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS ".concat("service"));
                createTable(sQLiteDatabase);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ContentValues contentValues2 = (ContentValues) it.next();
                    // Restoring uses update, not insert, so only keys that createTable just
                    // inserted from the defaults match. Stored keys that are no longer in the
                    // defaults are dropped. For example, a stored mcc of "208" replaces the
                    // default "-1".
                    sQLiteDatabase.update("service", contentValues2, AliasServiceProvider.keySelection, new String[]{contentValues2.getAsString("key")});
                }
                return;
            }
            // A null cursor is treated as a corrupt database, and the upgrade is aborted.
            throw new SQLiteDatabaseCorruptException("Query failed: " + "service");
        } finally {
            CursorUtil.closeCursor(cursor);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        createTable(sQLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        // Databases older than version 42 get mcc reset to -1 before the rebuild copies it over.
        if (i < 42) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", "mcc");
            contentValues.put("value", -1);
            sQLiteDatabase.update("service", contentValues, AliasServiceProvider.keySelection, new String[]{"mcc"});
        }
        if (i < 44) {
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("key", "subs_step");
            contentValues2.put("value", Integer.valueOf(AliasSubscriptionStep.ACTIVATE_REQUEST.getValue()));
            // Before version 44, a subs_step value of "5" is rewritten to ACTIVATE_REQUEST's
            // value. The selection matches both key and value, so other steps stay as they are.
            sQLiteDatabase.update("service", contentValues2, AliasServiceProvider.getKeyValueSelection(), new String[]{"subs_step", "5"});
        }
        // Runs on every upgrade and after the value patches, so the patched values are what gets
        // carried into the new table.
        recreateTable(sQLiteDatabase);
    }

    private void insertRowFromObject(SQLiteDatabase sQLiteDatabase, String str, Object obj) {
        // Values are stored through toString, so TRUE becomes "true" and -1 becomes "-1". A null
        // value stays SQL NULL.
        insertRow(sQLiteDatabase, str, obj == null ? null : obj.toString());
    }

    private void createTable(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS service(key TEXT NOT NULL PRIMARY KEY,value TEXT);");
        for (Map.Entry entry : (Set<Map.Entry>) AliasCodes.defaults.entrySet()) {
            insertRowFromObject(sQLiteDatabase, (String) entry.getKey(), entry.getValue());
        }
    }
}
