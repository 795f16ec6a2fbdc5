package com.orange.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telecom.PhoneAccountHandle;
import android.widget.Toast;

import com.orange.labs.dialler.R;
import com.orange.phone.account.SelectAccountDialogFragment$SelectAccountListenerImpl;

/**
 * Account selection listener that calls the voicemail of the selected account,
 * or tells the user that this account has no voicemail number.
 */
final class InitiateCallUtil$1 extends SelectAccountDialogFragment$SelectAccountListenerImpl {

    final Context context;
    final CallCallback callback;


    InitiateCallUtil$1(Context context, CallCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
        // Without a voicemail number, a toast is shown only when the context is a live Activity.
        // The callback is not called in this branch.
        if (!ContactPhoneUtils.hasVoicemailNumber(context,
                selectedAccountHandle)) {
            if (context instanceof Activity
                    && !((Activity) context).isFinishing()
                    && !((Activity) context).isDestroyed()) {
                Toast.makeText(context, context.getString(R.string.dialpad_voicemail_dialog_content),
                        Toast.LENGTH_LONG).show();
            } else {
                return;
            }
        } else {
            // Calls the selected account's voicemail, then reports the call if a callback was
            // given.
            Intent intent = StringUtils.createVoicemailCallIntent(selectedAccountHandle);
            InitiateCallUtil.sendCallIntent(context, intent);
            if (callback != null) {
                callback.onCallPlaced();
            }
        }
    }

    /**
     * Cancel does nothing, and the callback is not called.
     */
    @Override
    public void onCanceled() {
    }
}
