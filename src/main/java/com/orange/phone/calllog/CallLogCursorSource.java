/*
 * Queries the platform call log for missed calls whose new flag is set and that are unread or have
 * no read value, after first checking the read permission, and turns each row into a NewCall,
 * newest first. A null result means the log could not be read: the permission is missing, the
 * cursor is null, or the query or iteration threw.
 */
package com.orange.phone.calllog;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the missed calls that are still new and unread, newest first.
 */
final class CallLogCursorSource implements CallLogSource {
    /**
     * getEntries reads these columns by index 0 to 6 in exactly this order, so adding or
     * reordering a column means changing every index there.
     */
    private static final String[] PROJECTION = new String[]{
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.NUMBER_PRESENTATION,
            CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME,
            CallLog.Calls.PHONE_ACCOUNT_ID,
            CallLog.Calls.COUNTRY_ISO,
            CallLog.Calls.DATE
    };

    private final Context context;
    private final ContentResolver contentResolver;

    CallLogCursorSource(Context context, ContentResolver contentResolver) {
        this.context = context;
        this.contentResolver = contentResolver;
    }

    /**
     * Null when the call log cannot be read, so callers can tell it from "no new missed calls".
     */
    @Override
    public List getEntries() {
        // Zero is PackageManager.PERMISSION_GRANTED; any other result ends the read before the
        // provider is queried.
        if (context.checkSelfPermission("android.permission.READ_CALL_LOG") != 0) {
            return null;
        }
        // IS NULL is accepted alongside 0 so rows whose read state was never written still count
        // as unread; the call type is bound as an argument, not concatenated.
        String selection = CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = 1 AND ("
                + CallLog.Calls.IS_READ + " = 0 OR " + CallLog.Calls.IS_READ + " IS NULL)";
        String[] selectionArgs = new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE)};
        try (Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, PROJECTION, selection, selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER)) {
            if (cursor == null) {
                return null;
            }
            // Sized from getCount, so a result of, say, 4 missed calls fills the list without it
            // growing.
            List<NewCall> calls = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The call uri is the content uri with the row's id appended; the two null
                // arguments are values this query does not read.
                calls.add(new NewCall(
                        ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, cursor.getLong(0)),
                        null,
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        null,
                        cursor.getString(5),
                        cursor.getLong(6)));
            }
            return calls;
        } catch (RuntimeException e) {
            // Any provider failure, even one thrown partway through the rows, discards the partial
            // list and reports null, as an unreadable log does.
            return null;
        }
    }
}
