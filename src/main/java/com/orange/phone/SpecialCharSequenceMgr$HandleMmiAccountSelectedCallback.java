package com.orange.phone;

import android.content.Context;
import android.telecom.PhoneAccountHandle;

import com.orange.phone.account.SelectAccountDialogFragment$SelectAccountListenerImpl;
import com.orange.phone.util.TelecomHelper;

/**
 * Handles MMI codes after the account is selected.
 */
public class SpecialCharSequenceMgr$HandleMmiAccountSelectedCallback extends
        SelectAccountDialogFragment$SelectAccountListenerImpl {
    /**
     * Callback from the account picker for an MMI code.
     */
    private final Context context;
    private final String mmiCode;

    public SpecialCharSequenceMgr$HandleMmiAccountSelectedCallback(Context context,
            String mmiCode) {
        // The application context is kept so that this callback holds no reference to a
        // short-lived Activity.
        this.context = context.getApplicationContext();
        this.mmiCode = mmiCode;
    }

    @Override
    public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
        TelecomHelper.handleMmi2(context, mmiCode, selectedAccountHandle);
    }

    @Override
    public void onAccountSelectionCancelled() {
        // Do nothing.
    }
}
