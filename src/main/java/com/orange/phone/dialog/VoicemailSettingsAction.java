/*
 * Confirm handler that opens the system voicemail configuration screen via the CONFIGURE_VOICEMAIL
 * intent action.
 */
package com.orange.phone.dialog;

import android.content.Context;
import android.content.Intent;

import com.orange.phone.util.ActivityHelper;

class VoicemailSettingsAction implements ConfirmListener {

    final Context context;

    VoicemailSettingsAction(VoicemailDialogFragment dialogFragment, Context packageContext) {
        this.context = packageContext;
    }

    @Override
    public void onConfirm() {
        final Intent i = new Intent("android.telephony.action.CONFIGURE_VOICEMAIL");
        // NEW_TASK is needed because the context given here is the application context, not an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityHelper.startActivitySafe(context, i);
    }
}
