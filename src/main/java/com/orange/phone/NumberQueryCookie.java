/*
 * Carries one lookup's cursor position, target EditText and progress dialog, and cancels the
 * matching query when the dialog is cancelled. The EditText is read and written under the same
 * lock, so once cancelled the handler sees null.
 */
package com.orange.phone;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

class NumberQueryCookie implements DialogInterface.OnCancelListener
{
    private EditText editText;
    private NumberLookupQueryHandler queryHandler;
    private int token;
    public int cursorPosition;
    public ProgressDialog progressDialog;

    public NumberQueryCookie(int i, NumberLookupQueryHandler numberlookupqueryhandler, int j)
    {
        cursorPosition = i;
        queryHandler = numberlookupqueryhandler;
        token = j;
    }

    public synchronized EditText getEditText()
    {
        return editText;
    }

    @Override
    public synchronized void onCancel(DialogInterface dialoginterface)
    {
        if(progressDialog != null)
            progressDialog.dismiss();
        // Clearing the field makes a result that still arrives skip the insert.
        editText = null;
        queryHandler.cancelOperation(token);
    }

    public synchronized void setEditText(EditText edittext)
    {
        editText = edittext;
    }
}
