package com.android.contacts.common.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the platform contacts library's query handler (outside code that no registry
 * serves): an AsyncQueryHandler whose query results are never null. A query that gives no cursor
 * completes with an empty cursor of the requested columns.
 */
public abstract class NoNullCursorAsyncQueryHandler extends AsyncQueryHandler {

    public NoNullCursorAsyncQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        super.startQuery(token, new QueryCookie(cookie, projection), uri, projection, selection, selectionArgs, orderBy);
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        QueryCookie queryCookie = (QueryCookie) cookie;
        if (cursor == null) {
            cursor = new MatrixCursor(queryCookie.projection == null ? new String[0] : queryCookie.projection);
        }
        onNotNullableQueryComplete(token, queryCookie.cookie, cursor);
    }

    protected abstract void onNotNullableQueryComplete(int token, Object cookie, Cursor cursor);

    /** The caller's cookie with the columns it asked for. */
    private static final class QueryCookie {
        final Object cookie;
        final String[] projection;

        QueryCookie(Object cookie, String[] projection) {
            this.cookie = cookie;
            this.projection = projection;
        }
    }
}
