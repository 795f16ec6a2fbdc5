package com.orange.phone.util;

import android.telecom.PhoneAccountHandle;

import com.orange.phone.account.SelectAccountDialogFragment$SelectAccountListenerImpl;

/**
 * Account selection listener forwarding the selected account (null when canceled)
 * to an {@link AccountSelectListener}.
 */
final class InitiateCallUtil$3 extends SelectAccountDialogFragment$SelectAccountListenerImpl {

    final AccountSelectListener callback;


    InitiateCallUtil$3(AccountSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
        callback.onAccountSelected(selectedAccountHandle);
    }

    @Override
    public void onCanceled() {
        // A cancel is reported as a null account, so the callback must accept null.
        callback.onAccountSelected(null);
    }

}
