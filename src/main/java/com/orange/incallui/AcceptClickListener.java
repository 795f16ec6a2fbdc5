package com.orange.incallui;

import android.content.DialogInterface;

class AcceptClickListener implements DialogInterface.OnClickListener {

    final ConfirmDialog host;

    AcceptClickListener(ConfirmDialog confirmDialog) {
        this.host = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A positive click passes the dialog's target to the handler with acceptance set to true.
        DialogActionHandler.getInstance().handle(host.target, true);
    }
}
