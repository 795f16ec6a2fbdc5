/*
 * Queries the PhoneLookup filter URI for a caller's number and copies the first matching row into
 * a ResultData. lookup does this on the calling thread, while startQuery uses an AsyncQueryHandler
 * whose completion fills the data and then calls the listener. Both share PROJECTION and fill,
 * which writes into the object it is given, so the caller's ResultData is the result. With no
 * contacts permission the data stays as it was.
 */
package com.orange.incallui;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

/**
 * Looks a caller's number up in the contacts and completes its {@link ResultData}.
 */
public final class CallerInfoAsyncQuery {

    /**
     * fill reads these columns by index, 0 for the id to 5 for the label, so moving or adding a
     * column here means changing fill too.
     */
    private static final String[] PROJECTION = {
            PhoneLookup._ID,
            PhoneLookup.DISPLAY_NAME,
            PhoneLookup.LOOKUP_KEY,
            PhoneLookup.PHOTO_URI,
            PhoneLookup.TYPE,
            PhoneLookup.LABEL,
    };

    private CallerInfoAsyncQuery() {
    }

    /**
     * Unchecked, because SQLException extends RuntimeException. It carries only a message.
     */
    public static class QueryPoolException extends SQLException
    {
        public QueryPoolException(String error)
        {
            super(error);
        }
    }

    private static Uri lookupUri(String number) {
        // The number is URI-encoded, so characters such as + and # stay inside one path segment.
        return Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    }

    /**
     * Looks the number up on this thread.
     */
    static void lookup(Context context, ResultData info) {
        // try-with-resources closes the cursor and skips the close when the query returned null.
        try (Cursor cursor = context.getContentResolver().query(lookupUri(info.number), PROJECTION,
                null, null, null)) {
            fill(context, info, cursor);
        } catch (SecurityException e) {
            // Without the contacts permission the caller stays unknown.
        }
    }

    /**
     * Starts the lookup in the background; the listener gets the completed info.
     */
    static void startQuery(int token, Context context, ResultData info, CallUpdateCallback listener,
            Object cookie) {
        // Fails at once and unchecked, rather than starting a query whose result would have
        // nowhere to go.
        if (context == null || listener == null) {
            throw new QueryPoolException("Bad context or query listener.");
        }
        // The handler keeps the application context, which outlives any activity that started the
        // query.
        final Context appContext = context.getApplicationContext();
        AsyncQueryHandler handler = new AsyncQueryHandler(appContext.getContentResolver()) {
            @Override
            protected void onQueryComplete(int queryToken, Object queryCookie, Cursor cursor) {
                // The cursor is closed in finally, even if fill throws, and before the listener
                // runs.
                try {
                    fill(appContext, info, cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Called even when no row matched, with the data unchanged.
                listener.onCallUpdate(queryToken, queryCookie, info);
            }
        };
        try {
            handler.startQuery(token, cookie, lookupUri(info.number), PROJECTION, null, null, null);
        } catch (SecurityException e) {
            // If starting the query throws SecurityException, the listener is called right away
            // with the data as it came.
            listener.onCallUpdate(token, cookie, info);
        }
    }

    private static void fill(Context context, ResultData info, Cursor cursor) {
        // With no cursor or no row, the data keeps what the call gave.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        info.contactId = cursor.getLong(0);
        info.displayName = cursor.getString(1);
        info.lookupKey = cursor.getString(2);
        String photo = cursor.getString(3);
        // An empty photo string is stored as null, not as an empty Uri.
        info.photoUri = TextUtils.isEmpty(photo) ? null : Uri.parse(photo);
        // The type and custom label become a label such as Mobile. A custom type uses the label
        // column.
        info.subtitle = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                cursor.getInt(4), cursor.getString(5)).toString();
        // Without a lookup key, lookupUri keeps its earlier value.
        if (info.lookupKey != null) {
            info.lookupUri = ContactsContract.Contacts.getLookupUri(info.contactId, info.lookupKey);
        }
        // Set true only after a row was read.
        info.unidentified = true;
    }
}
