/*
 * Serves the sphere key/value table through a content URI, accepting only query and update, each
 * gated by URI_MATCHER. The matcher's settings entry is added by the SphereDbHelper constructor,
 * which onCreate runs, so URIs match only after onCreate. update notifies the settings URI when
 * rows change, and query sets that URI as the cursor's notification URI, so open cursors learn of
 * updates. migrateLegacyValues and getKeySelection are used by SphereDbHelper when it upgrades the
 * database.
 */
package com.orange.phone.sphere.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.orange.phone.util.CursorUtil;

import java.util.ArrayList;

/**
 * Content provider for the sphere settings table.
 * Only query and update are supported.
 */
public class OdSphereProvider extends ContentProvider {

    /**
     * Shared with SphereDbHelper, whose constructor registers the settings URI here under code 11.
     */
    static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Must equal the literal 11 that SphereDbHelper passes to addURI, or no URI would match.
     */
    private static final int MATCH_SETTINGS = 11;

    /**
     * One placeholder bound to a key; since key is the primary key, each update using it touches
     * at most one row.
     */
    private static final String KEY_SELECTION = "key" + "=?";

    private SQLiteOpenHelper dbHelper;

    /**
     * Migrate settings by mapping old keys to new keys.
     * Rows with any other key are dropped.
     *
     * @param rows the array of rows to migrate
     * @return the migrated rows (new keys and values in separate columns)
     */
    static ArrayList<ContentValues> migrateLegacyValues(ArrayList<ContentValues> rows) {
        // Example: a row with key "sphere_themeId_1" and value "7" becomes key
        // "sphere_current_themeId_default" with value "7", while a row keyed "sphere_name_2" or
        // with a null key matches no branch and is dropped; an empty input returns an empty list.
        ArrayList<ContentValues> migrated = new ArrayList<>();
        for (ContentValues row : rows) {
            String key = row.getAsString("key");
            String value = row.getAsString("value");
            ContentValues migratedRow = new ContentValues();
            if ("sphere_themeId_1".equals(key)) {
                migratedRow.put("key", "sphere_current_themeId_default");
                migratedRow.put("value", value);
                migrated.add(migratedRow);
            } else if ("sphere_themeId_3".equals(key)) {
                migratedRow.put("key", "sphere_current_themeId_alias");
                migratedRow.put("value", value);
                migrated.add(migratedRow);
            } else if ("sphere_name_1".equals(key)) {
                migratedRow.put("key", "sphere_name_sim_1");
                migratedRow.put("value", value);
                migrated.add(migratedRow);
            } else if ("sphere_name_3".equals(key)) {
                migratedRow.put("key", "sphere_name_alias");
                migratedRow.put("value", value);
                migrated.add(migratedRow);
            }
        }
        return migrated;
    }

    static String getKeySelection() {
        return KEY_SELECTION;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rejected for every URI, so rows are never added or removed through this provider.
        throw new IllegalArgumentException("Unsupported URI " + uri + "!");
    }

    @Override
    public String getType(Uri uri) {
        if (URI_MATCHER.match(uri) != MATCH_SETTINGS) {
            throw new IllegalArgumentException("Unsupported URI " + uri + "!");
        }
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/settings";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalArgumentException("Unsupported URI " + uri + "!");
    }

    @Override
    public boolean onCreate() {
        dbHelper = new SphereDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Declared outside the try so the catch can close a cursor that was opened before a later
        // step threw.
        Cursor result = null;
        try {
            if (URI_MATCHER.match(uri) != MATCH_SETTINGS) {
                throw new IllegalArgumentException("Unsupported URI " + uri + "!");
            }
            result = dbHelper.getReadableDatabase()
                    .query("sphere", projection, selection, selectionArgs, null, null,
                            sortOrder);
            CursorUtil.requireCursor(result, "sphere");
            // Ties the cursor to the same URI that update notifies on.
            result.setNotificationUri(getContext().getContentResolver(), uri);
            return result;
        } catch (RuntimeException e) {
            CursorUtil.closeCursor(result);
            throw e;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != MATCH_SETTINGS) {
            throw new IllegalArgumentException("Unsupported URI " + uri + "!");
        }
        int updated = dbHelper.getWritableDatabase()
                .update("sphere", values, selection, selectionArgs);
        // Zero when no row has the selected key, since update never inserts; no notification is
        // sent then.
        if (updated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }
}
