/*
 * Opens a contact card when a row of the blocked or spam list is tapped, using the tags the
 * adapter set on the row view. A tagged contact URI takes priority; without one, the card is
 * opened for the tagged phone number.
 */
package com.orange.phone.settings.block;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.contact.contactcard.ContactCardActivity;

class BlockedItemClickListener implements View.OnClickListener {

    final BlockedAndSpamAdapter adapter;

    BlockedItemClickListener(BlockedAndSpamAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Uri contactLookupUri = (Uri) view.getTag(R.id.block_list_contactLookup_key);

        // The cast to Activity requires the adapter to have been built with an activity context.
        if (contactLookupUri != null)
            ContactCardActivity.openContactCardForUri((Activity) adapter.context, contactLookupUri);
        else {
            String phoneNumber = (String) view.getTag(R.id.block_list_phoneNumber_key);
            ContactCardActivity.openContactCardForNumber(adapter.context, phoneNumber);
        }
    }
}
