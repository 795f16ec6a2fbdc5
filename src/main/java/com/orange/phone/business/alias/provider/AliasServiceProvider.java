/*
 * Exposes the alias settings table through one content URI that supports query, update and batched
 * updates. Insert and delete are refused, so rows come only from AliasDatabaseHelper. The URI
 * matcher is static and is filled by the AliasDatabaseHelper constructor, which onCreate runs, so
 * every method that matches a URI relies on onCreate having built the helper. Updates notify
 * observers of the URI when a row changed, and cursors from query are registered for those
 * notifications.
 */
package com.orange.phone.business.alias.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.orange.phone.util.CursorUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class AliasServiceProvider extends ContentProvider {
    static final String keySelection;
    private static final String keyValueSelection;
    /**
     * Unmatched URIs map to -1; the only registered code is 1.
     */
    static final UriMatcher uriMatcher = new UriMatcher(-1);
    private SQLiteOpenHelper dbHelper;

    static {
        // keySelection is "key=?" and keyValueSelection is "key=? AND value=?", used with one and
        // two selection arguments.
        String concat = "key".concat("=?");
        keySelection = concat;
        keyValueSelection = concat.concat(" AND ") + "value".concat("=?");
    }

    static String getKeyValueSelection() {
        return keyValueSelection;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> arrayList) throws OperationApplicationException {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        // All operations share one transaction and are applied in order, each with the results so
        // far available as back-references. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls every change back.
        writableDatabase.beginTransaction();
        try {
            ContentProviderResult[] contentProviderResultArr = new ContentProviderResult[arrayList.size()];
            Iterator<ContentProviderOperation> it = arrayList.iterator();
            int i = 0;
            while (it.hasNext()) {
                contentProviderResultArr[i] = it.next().apply(this, contentProviderResultArr, i);
                i++;
            }
            writableDatabase.setTransactionSuccessful();
            return contentProviderResultArr;
        } finally {
            writableDatabase.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        // Rows are never removed here; reset returns settings to their defaults by updating them
        // instead.
        throw new UnsupportedOperationException("Cannot delete URI " + uri + "!");
    }

    @Override
    public String getType(Uri uri) {
        if (uriMatcher.match(uri) == 1) {
            return "vnd.android.cursor.dir/service";
        }
        throw new IllegalArgumentException("Unsupported URI " + uri + "!");
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Cannot insert URI " + uri + "!");
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new AliasDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        Cursor cursor = null;
        try {
            if (uriMatcher.match(uri) == 1) {
                cursor = this.dbHelper.getReadableDatabase().query("service", strArr, str, strArr2, null, null, str2);
                CursorUtil.requireCursor(cursor, "service");
                // The cursor is registered so observers hear about changes that update reports
                // through notifyChange.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
            throw new IllegalArgumentException("Unsupported URI " + uri + "!");
        } catch (RuntimeException e) {
            CursorUtil.closeCursor(cursor);
            throw e;
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        if (uriMatcher.match(uri) == 1) {
            int update = this.dbHelper.getWritableDatabase().update("service", contentValues, str, strArr);
            // Observers are notified only when a row changed. An update for an unknown key returns
            // 0 without notifying anyone.
            if (update > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return update;
        }
        throw new IllegalArgumentException("Cannot update URI " + uri + "!");
    }
}
