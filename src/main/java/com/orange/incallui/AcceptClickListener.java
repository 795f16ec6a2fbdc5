package com.orange.incallui;

import android.content.DialogInterface;

class AcceptClickListener implements DialogInterface.OnClickListener {

    final WaitPromptDialog host;

    AcceptClickListener(WaitPromptDialog confirmDialog) {
        this.host = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A positive click continues the wait of the dialog's call.
        CallController.getInstance().cancelWait(host.callId, true);
    }
}
