package lib.contacts.common.database.query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Runs a query off the main thread and hands its cursor to {@link #onCursorQueryComplete}; the
 * subclass owns the cursor and closes it.
 */
public abstract class CursorQueryHandler extends AsyncQueryHandler {

    public CursorQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        onCursorQueryComplete(token, cookie, cursor);
    }

    protected abstract void onCursorQueryComplete(int token, Object cookie, Cursor cursor);
}
