/*
 * Serves the call log and voicemail URIs from one in-memory SQLite database, filled by static
 * helpers that write through the content resolver as the platform would. The first path segment
 * picks the table, so calls and voicemails share the calls table and only "status" URIs reach the
 * status table. A numeric last segment narrows any query, update or delete to that row. A
 * voicemail insert also writes the row's own URI into its voicemail URI column, which openFile
 * later uses to find the audio path. Inserts, updates and deletes notify the call log URI so lists
 * reload.
 */
package com.orange.phone.calllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.VoicemailContract;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands in for the platform's call log provider in tests: one calls table with the columns the
 * app reads, the "limit" query parameter, and change notifications. As on the platform, the
 * voicemail provider shares it: a voicemail is a call of voicemail type whose voicemail URI
 * names its row and whose audio file the voicemail URI opens; the sources' status is a table.
 */
public class CallLogTestProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider under the call log and voicemail authorities. */
    public static CallLogTestProvider register() {
        ProviderInfo info = new ProviderInfo();
        // Joined with ";", both authorities map to this one instance, so voicemail and call log
        // URIs reach the same database.
        info.authority = CallLog.AUTHORITY + ";" + VoicemailContract.AUTHORITY;
        return Robolectric.buildContentProvider(CallLogTestProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database; each registration builds a new provider, so
        // each test starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER DEFAULT 0, type INTEGER, formatted_number TEXT, voicemail_uri TEXT, name TEXT,"
                + " numbertype INTEGER DEFAULT 0, numberlabel TEXT, lookup_uri TEXT, matched_number TEXT,"
                + " normalized_number TEXT, photo_id INTEGER DEFAULT 0, photo_uri TEXT, is_read INTEGER DEFAULT 0,"
                + " new INTEGER DEFAULT 1, presentation INTEGER DEFAULT 1, subscription_component_name TEXT,"
                + " subscription_id TEXT, features INTEGER DEFAULT 0, data_usage INTEGER, transcription TEXT,"
                + " countryiso TEXT, deleted INTEGER DEFAULT 0, has_content INTEGER DEFAULT 0, _data TEXT,"
                + " source_package TEXT, mime_type TEXT)");
        db.execSQL("CREATE TABLE status (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_package TEXT,"
                + " configuration_state INTEGER, data_channel_state INTEGER, notification_channel_state INTEGER,"
                + " settings_uri TEXT, voicemail_access_uri TEXT)");
        return true;
    }

    /** A configured voicemail source left a voicemail from this number, with its audio file. */
    public static Uri addVoicemail(android.content.Context context, String number, long date, File audio) {
        ContentValues status = new ContentValues();
        // The status row with configuration OK is inserted before the voicemail, so a configured
        // source exists by the time the voicemail's change is notified.
        status.put(VoicemailContract.Status.SOURCE_PACKAGE, "com.example.voicemail");
        status.put(VoicemailContract.Status.CONFIGURATION_STATE, VoicemailContract.Status.CONFIGURATION_STATE_OK);
        context.getContentResolver().insert(VoicemailContract.Status.CONTENT_URI, status);
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.VOICEMAIL_TYPE);
        values.put(CallLog.Calls.DURATION, 30);
        values.put(VoicemailContract.Voicemails.HAS_CONTENT, 1);
        values.put(VoicemailContract.Voicemails._DATA, audio.getPath());
        values.put(VoicemailContract.Voicemails.SOURCE_PACKAGE, "com.example.voicemail");
        // The voicemail URI's path is "voicemail", so the row goes to the calls table and insert
        // then sets its voicemail URI.
        return context.getContentResolver().insert(VoicemailContract.Voicemails.CONTENT_URI, values);
    }

    /** Adds a call the way the platform logs it. */
    public static long addCall(android.content.Context context, String number, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        // Missed calls are logged unread and with no duration; any other type is read and lasts 60
        // seconds.
        values.put(CallLog.Calls.IS_READ, type == CallLog.Calls.MISSED_TYPE ? 0 : 1);
        values.put(CallLog.Calls.DURATION, type == CallLog.Calls.MISSED_TYPE ? 0 : 60);
        // The returned id is the row's _id, parsed from the URI insert built.
        return ContentUris.parseId(context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values));
    }

    private static String table(Uri uri) {
        return "status".equals(uri.getPathSegments().get(0)) ? "status" : "calls";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The "limit" query parameter is passed as the SQL LIMIT; with no such parameter it is
        // null and every row is returned.
        Cursor cursor = db.query(false, table(uri), projection, where(uri, selection), args, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        // Cursors watch the queried URI, so the notifications sent on change make loaders query
        // again.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // The returned URI is the inserted URI with the new _id appended.
        Uri row = ContentUris.withAppendedId(uri, id);
        if ("voicemail".equals(uri.getPathSegments().get(0))) {
            values = new ContentValues();
            values.put(CallLog.Calls.VOICEMAIL_URI, row.toString());
            db.update("calls", values, "_id=" + id, null);
        }
        // The call log URI is notified whatever table changed, and the inserted URI as well, so
        // both kinds of watcher see it.
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI names the row; its _data column holds the audio file's path.
        try (Cursor cursor = query(uri, new String[] {VoicemailContract.Voicemails._DATA}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // The file is always opened read-only, whatever mode is asked.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update(table(uri), values, where(uri, selection), args);
        // Unlike insert, only the call log URI is notified here.
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), where(uri, selection), args);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    private static String where(Uri uri, String selection) {
        String segment = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
        // Only a last segment of digits counts as an id, and a URI with a single path segment
        // never does.
        if (segment == null || !segment.matches("\\d+")) {
            return selection;
        }
        // For example .../calls/7 with selection "is_read=0" gives "_id=7 AND (is_read=0)"; the
        // brackets keep an OR in the selection from widening the match.
        return "_id=" + segment + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
