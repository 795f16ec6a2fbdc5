package com.orange.phone;

import android.net.Uri;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.orange.phone.account.SelectAccountDialogFragment$SelectAccountListenerImpl;

/**
 * Handles the ADN request after the account is selected.
 */
public class SpecialCharSequenceMgr$HandleAdnEntryAccountSelectedCallback extends
        SelectAccountDialogFragment$SelectAccountListenerImpl {
    /**
     * Callback from the account picker for an ADN lookup. It resolves the ADN URI of the chosen
     * account and starts the query with the same handler and cookie.
     */
    private final NumberQueryCookie dialogHolder;
    private final NumberLookupQueryHandler queryHandler;
    private final TelecomManager telecomManager;

    public SpecialCharSequenceMgr$HandleAdnEntryAccountSelectedCallback(
            TelecomManager telecomManager, NumberLookupQueryHandler queryHandler,
        NumberQueryCookie dialogHolder) {
        this.telecomManager = telecomManager;
        this.queryHandler = queryHandler;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
        Uri uri = telecomManager.getAdnUriForPhoneAccount(selectedAccountHandle);
        SpecialCharSequenceMgr.access$3300(queryHandler, dialogHolder, uri);
    }

    /**
     * The lookup simply never starts; nothing else needs to be undone here.
     */
    @Override
    public void onAccountSelectionCancelled() {
        // Do nothing.
    }
}
