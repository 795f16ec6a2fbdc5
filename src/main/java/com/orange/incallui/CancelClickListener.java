/*
 * Dialog button handler that cancels the dialog; the host passed in is not kept.
 */
package com.orange.incallui;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(WaitPromptDialog host) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
