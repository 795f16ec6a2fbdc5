package lib.contacts.common.database.query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Query handler whose subclasses receive each finished query in onCursorQueryComplete.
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
