package com.orange.incallui;

import android.telecom.PhoneAccountHandle;

import com.orange.phone.account.SelectAccountDialogFragment$SelectAccountListenerImpl;

/**
 * Bridges the account picker to the presenter. A chosen handle goes to access$3300; a cancel marks
 * account selection pending.
 */
class InCallPresenter$1 extends SelectAccountDialogFragment$SelectAccountListenerImpl {
    final InCallPresenter presenter;

    InCallPresenter$1(InCallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
        InCallPresenter.access$3300(this.presenter, selectedAccountHandle);
    }

    @Override
    public void onSelectionCancelled() {
        this.presenter.markAccountSelectionPending();
    }
}
