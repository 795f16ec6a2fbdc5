/*
 * Handles back presses on a dialog: key code 4 (the back key) dismisses the dialog and finishes
 * its activity. The listener returns false, so the event is never consumed.
 */
package com.dorbevex.android.internal.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final DialogActivity activity;

    DialogKeyListener(DialogActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key code is checked, not the action, so both the down and up events of one
        // press reach this branch.
        if (event.getKeyCode() == 4) {
            dialog.dismiss();
            this.activity.finish();
        }
        return false;
    }
}
