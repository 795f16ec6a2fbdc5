/*
 * Exposes two SQLite tables, suggested calls and removed frequents, through a ContentProvider
 * under one authority. A UriMatcher routes each request to a table; only the collection URIs are
 * served, so ID URIs fall through to the default branches. Inserting or deleting suggested calls
 * reads the affected rows as CallReminder objects and passes them to the helper's reminder
 * methods. Change notifications are sent per call, except that inside applyBatch a shared flag
 * suppresses them for inserts and updates, and one notification per distinct result URI is sent at
 * the end.
 */
package com.orange.phone.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.orange.phone.suggestedcalls.CallReminder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows external access to the database for reading and changing purposes
 */
public class SuggestedCallsContentProvider extends ContentProvider {

    private static final String logTag = SuggestedCallsContentProvider.class.getSimpleName();

    private static final String authority = "com.orange.labs.dialler.database."
            + SuggestedCallsContentProvider.class.getSimpleName();

    /**
     * Collection URIs; inserts return them with the new row ID appended, for example
     * .../suggestedCalls/42.
     */
    static final Uri SUGGESTED_CALLS_URI =
            Uri.parse("content://" + authority + "/suggestedCalls");

    static final Uri REMOVED_FREQUENTS_URI = Uri.parse("content://" +
            authority + "/removedFrequents");

    // Used to efficiently aggregate notifications
    private boolean notifyEnabled = true;


    /**
     * Returned by getType for every URI, including item, collection and unmatched ones.
     */
    private static final String itemMimeType = "vnd.android.cursor.item/" + authority + ".items";

    private static final int URI_TYPE_SUGGESTED_CALLS = 1;
    private static final int URI_TYPE_SUGGESTED_CALLS_ID = 2;
    private static final int URI_TYPE_REMOVED_FREQUENTS = 3;
    private static final int URI_TYPE_REMOVED_FREQUENTS_ID = 4;
    /**
     * Maps URIs to the four type codes; "#" matches only numeric path segments, and any other URI
     * yields NO_MATCH (-1).
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "suggestedCalls", URI_TYPE_SUGGESTED_CALLS);
        uriMatcher.addURI(authority, "suggestedCalls/#", URI_TYPE_SUGGESTED_CALLS_ID);
        uriMatcher.addURI(authority, "removedFrequents", URI_TYPE_REMOVED_FREQUENTS);
        uriMatcher.addURI(authority, "removedFrequents/#", URI_TYPE_REMOVED_FREQUENTS_ID);
    }

    /**
     * Created in onCreate; every database access goes through it.
     */
    private SuggestedCallsDbHelper dbHelper;

    /**
     * Returns the new row's URI, or null when the database cannot be opened, the insert fails, or
     * the URI is not a collection URI.
     */
    private Uri insertRow(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            return null;
        }

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case URI_TYPE_SUGGESTED_CALLS: {
                long id = db.insert("suggested_calls_table", null, values);
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so -1 is the
                // only failure signal checked here.
                if (id > -1) {
                    Uri insertedUri = ContentUris.withAppendedId(SUGGESTED_CALLS_URI, id);
                    // Read the inserted row back and hand it to the helper
                    Cursor cursor = db.query("suggested_calls_table", null, "rowid=?",
                            new String[]{String.valueOf(id)}, null, null, null);
                    // The query matches rowid against the ID returned by insert, so it finds
                    // exactly the row just added.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            CallReminder call = SuggestedCallsDbHelper.readCall(cursor);
                            dbHelper.cancelCallReminders(getContext(), call);
                        }
                        if (!cursor.isClosed())
                            cursor.close();
                    }
                    return insertedUri;
                } else {
                    return null;
                }
            }
            case URI_TYPE_REMOVED_FREQUENTS: {
                long id = db.insert("removed_frequents_table", null, values);
                if (id > -1) {
                    return ContentUris.withAppendedId(REMOVED_FREQUENTS_URI, id);
                } else {
                    return null;
                }
            }
            default:
                return null;
        }
    }

    /**
     * Applies the operations one at a time with no enclosing database transaction; each result is
     * stored at the same index as its operation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws
            OperationApplicationException {
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];

        try {
            // Aggregate the notifications until all operations have finished
            notifyEnabled = false;

            for (int i = 0; i < operations.size(); i++) {
                ContentProviderOperation operation = operations.get(i);
                // Passing this provider makes each operation call back into insert, update or
                // delete here, where the cleared flag skips per-call notifications in insert,
                // bulkInsert and update.
                results[i] = operation.apply(this, null, 0);
            }
        } finally {
            // Restored in finally so an exception from an operation does not leave notifications
            // switched off for later calls.
            notifyEnabled = true;
        }

        // Send out aggregate notifications
        Set<Uri> uriSet = new HashSet<>();
        // The set removes duplicates, so several results with the same URI produce one
        // notification; results with no URI are skipped.
        for (ContentProviderResult result : results) {
            if (result != null && result.uri != null) {
                uriSet.add(result.uri);
            }
        }

        for (Uri uri : uriSet) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return results;
    }

    /**
     * Inserts each value set separately and counts only those that returned a URI; for example,
     * three value sets with one failing return 2. One notification on the request URI follows if
     * any row was added.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        int rows = 0;
        for (ContentValues values : valuesArray) {
            if (insertRow(uri, values) != null) {
                rows++;
            }
        }

        if (notifyEnabled && rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    /**
     * Notifies on the request URI only when rows were removed; results of 0 and -1 send nothing.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedRows = deleteRows(uri, selection, selectionArgs);
        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRows;
    }


    @Override
    public String getType(Uri uri) {
        return itemMimeType;
    }

    /**
     * Notifies on the new row's URI rather than on the request URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedUri = insertRow(uri, values);
        if (notifyEnabled && insertedUri != null) {
            getContext().getContentResolver().notifyChange(insertedUri, null);
        }
        return insertedUri;
    }

    /**
     * Only constructs the helper here; returning true reports that the provider started.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new SuggestedCallsDbHelper(getContext());
        return true;
    }

    /**
     * Returns null when the database cannot be opened or the URI is not a collection URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException ex) {
            return null;
        }

        Cursor cursor;

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case URI_TYPE_SUGGESTED_CALLS:
                cursor = db.query("suggested_calls_table", projection, selection,
                        selectionArgs, null, null, sortOrder);
                // Registers the request URI on the cursor so that a later notifyChange on that URI
                // tells the cursor's observers the data changed.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case URI_TYPE_REMOVED_FREQUENTS:
                cursor = db.query("removed_frequents_table", projection, selection,
                        selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int affectedRows = updateRows(uri, values, selection, selectionArgs);
        if (notifyEnabled && affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRows;
    }

    /**
     * Returns the number of rows changed, 0 when the database cannot be opened, and -1 for an
     * unmatched URI.
     */
    private int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            return 0;
        }

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case URI_TYPE_SUGGESTED_CALLS:
                return db.update("suggested_calls_table", values, selection,
                        selectionArgs);
            case URI_TYPE_REMOVED_FREQUENTS:
                return db.update("removed_frequents_table", values, selection,
                        selectionArgs);
            default:
                return -1;
        }
    }

    /**
     * @return the number of rows deleted, or -1 for an unknown URI
     */
    public int deleteRows(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            // A database that cannot be opened reports 0 rows rather than -1.
            return 0;
        }

        int affectedRows;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case URI_TYPE_SUGGESTED_CALLS:
                // Read the rows before deleting them so the helper can be given each deleted call
                Cursor cursor = db.query("suggested_calls_table", null,
                        selection, selectionArgs, null, null, null);

                if (cursor != null) {
                    // getCount sizes the list; a null selection matches every row, so the whole
                    // table is read here and later deleted.
                    List<CallReminder> interimSuggestedCalls = new ArrayList<>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        interimSuggestedCalls.add(SuggestedCallsDbHelper.readCall(cursor));
                    }

                    affectedRows = db.delete("suggested_calls_table",
                            selection, selectionArgs);

                    // Each deleted call is handed to updateCallReminders only after the delete, so
                    // the table no longer holds it when the helper runs.
                    for (CallReminder call : interimSuggestedCalls) {
                        dbHelper.updateCallReminders(getContext(), call);
                    }
                    if (!cursor.isClosed())
                        cursor.close();
                } else {
                    //no row to delete
                    affectedRows = 0;
                }
                break;
            case URI_TYPE_REMOVED_FREQUENTS:
                affectedRows = db.delete("removed_frequents_table",
                        selection, selectionArgs);
                break;
            default:
                affectedRows = -1;
        }
        return affectedRows;
    }
}
