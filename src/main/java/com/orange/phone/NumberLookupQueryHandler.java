/*
 * Finishes an asynchronous lookup of a stored entry by cursor position: it inserts the entry's
 * number at the start of the cookie's EditText and toasts the call label with the entry's name.
 * Every completion clears the static handler reference in SpecialCharSequenceMgr. The cancel flag
 * set by cancelLookup makes a late result do nothing except close the cursor.
 */
package com.orange.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Toast;

import lib.contacts.common.database.query.CursorQueryHandler;

import com.orange.labs.dialler.R;

class NumberLookupQueryHandler extends CursorQueryHandler
{
    private boolean cancelled;

    public NumberLookupQueryHandler(ContentResolver contentresolver)
    {
        super(contentresolver);
    }

    @Override
    protected void onCursorQueryComplete(int i, Object obj, Cursor cursor)
    {
        try
        {
            // Cleared before the cancel check, so even a cancelled lookup releases the static
            // reference.
            SpecialCharSequenceMgr.adnQueryHandler = null;
            if(cancelled)
                return;
            NumberQueryCookie cookie = (NumberQueryCookie)obj;
            cookie.progressDialog.dismiss();
            EditText edittext = cookie.getEditText();
            // A null EditText means the cookie's dialog was cancelled; a position past the last
            // row makes moveToPosition false, so nothing is inserted.
            if(cursor != null && edittext != null && cursor.moveToPosition(cookie.cursorPosition))
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
                // Replacing the empty range at offset 0 puts the number before any existing text.
                edittext.getText().replace(0, 0, number);
                Context context = cookie.progressDialog.getContext();
                Toast.makeText(context, context.getString(R.string.menu_callNumber, name), 0).show();
            }
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
    }

    public void cancelLookup()
    {
        // The flag is set before cancelling, so a result already delivered still returns early.
        cancelled = true;
        cancelOperation(-1);
    }

}
