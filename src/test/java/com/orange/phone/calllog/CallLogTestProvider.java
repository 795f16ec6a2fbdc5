package com.orange.phone.calllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/**
 * Stands in for the platform's call log provider in tests: one calls table with the columns the
 * app reads, the "limit" query parameter, and change notifications.
 */
public class CallLogTestProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider under the call log authority. */
    public static CallLogTestProvider register() {
        return Robolectric.setupContentProvider(CallLogTestProvider.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER DEFAULT 0, type INTEGER, formatted_number TEXT, voicemail_uri TEXT, name TEXT,"
                + " numbertype INTEGER DEFAULT 0, numberlabel TEXT, lookup_uri TEXT, matched_number TEXT,"
                + " normalized_number TEXT, photo_id INTEGER DEFAULT 0, photo_uri TEXT, is_read INTEGER DEFAULT 0,"
                + " new INTEGER DEFAULT 1, presentation INTEGER DEFAULT 1, subscription_component_name TEXT,"
                + " subscription_id TEXT, features INTEGER DEFAULT 0, data_usage INTEGER, transcription TEXT,"
                + " countryiso TEXT, deleted INTEGER DEFAULT 0)");
        return true;
    }

    /** Adds a call the way the platform logs it. */
    public static long addCall(android.content.Context context, String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.IS_READ, type == CallLog.Calls.MISSED_TYPE ? 0 : 1);
        return ContentUris.parseId(context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor cursor = db.query(false, "calls", projection, where(uri, selection), args, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insert("calls", null, values));
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update("calls", values, where(uri, selection), args);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete("calls", where(uri, selection), args);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    private static String where(Uri uri, String selection) {
        String segment = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
        if (segment == null || !segment.matches("\\d+")) {
            return selection;
        }
        return "_id=" + segment + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
