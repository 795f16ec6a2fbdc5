package com.orange.phone.emergency;

import android.content.Context;

import com.orange.labs.dialler.R;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;

/**
 * Helpers for dialogs shown before placing an emergency call.
 */
public final class EmergencyDialogs {

    /**
     * Show an emergency dialog.
     * @param context
     * @param emergencyNumber the emergency number to call if the user accepts
     * @param confirmListener Listener triggered on OK
     * @return the dialog (already should be shown)
     */
    public static Dialog2 showEmergencyDialog(Context context, String emergencyNumber, ConfirmListener confirmListener) {
        DialogBuilder builder = new DialogBuilder(context);
        String message = context.getString(R.string.recents_emergencyNumber_popupLabel,
                emergencyNumber);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.recents_emergencyNumber_popupConfirmation, confirmListener);
        builder.setNegativeButton(R.string.premiumNumbers_cancel_btn_popup, null);
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose
        // confirm or cancel explicitly.
        builder.setCancelable(false);
        Dialog2 dialog = builder.create();
        // Shown here; callers receive an already visible dialog and must not show it again.
        dialog.show();
        return dialog;
    }
}
