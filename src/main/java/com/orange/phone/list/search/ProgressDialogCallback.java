/*
 * Shows a cancelable progress dialog on the owning SearchController while a number lookup runs,
 * and opens the contact card for that number when the lookup reports a found contact. The dialog
 * is kept in owner.dialog so that onSearchFinished can dismiss it later, and cancelling it calls
 * owner.dismiss().
 */
package com.orange.phone.list.search;

import com.orange.labs.dialler.R;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.dialog.DialogBuilder;

/**
 * A basic SearchStateListener which displays a progressDialog when a search is in process
 */
class ProgressDialogCallback implements SearchStateListener {

    final SearchController owner;
    final String number;

    ProgressDialogCallback(SearchController controller, String number) {
        this.owner = controller;
        this.number = number;
    }

    @Override
    public void onSearchStarted() {
        owner.dialog = new DialogBuilder(owner.context, R.layout.od_overlay_progress_bar_activity, R.style.PopupLikeActivityTheme).build();
        owner.dialog.setCancelable(true);
        owner.dialog.setOnCancelListener(dialogInterface -> owner.dismiss());
        owner.dialog.show();
    }

    @Override
    public void onSearchFinished(boolean contactFound) {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
            owner.dialog = null;
        }
        
        // owner.lookupTask is cleared whether or not a contact was found, before any contact card
        // is opened.
        owner.lookupTask = null;

        if (contactFound) {
            ContactCardActivity.openContactCardToIdentify(owner.context, number);
        }
    }
}
