/*
 * Handles a tap on a companion app entry of the contact card. It gathers every phone number held
 * by the adapter, then either opens the app's in-call sheet directly or lets the user pick a
 * number first.
 */
package com.orange.phone.contact.contactcard;

import android.view.View;

import com.orange.companion.CompanionPlugin;
import com.orange.labs.dialler.R;
import com.orange.phone.interactions.PhoneItem;
import com.orange.phone.interactions.PhoneChooserDialog;

import java.util.ArrayList;

class CompanionAppClickListener implements View.OnClickListener {
	final ContactCardAdapter owner;

	CompanionAppClickListener(ContactCardAdapter owner) {
		this.owner = owner;
	}

    @Override
	public void onClick(View v) {
		// The plugin to launch is read from the clicked view's tag under this id.
		CompanionPlugin companionApp = (CompanionPlugin) v
				.getTag(R.id.contact_card_plugin_companion_app);
        ArrayList<PhoneItem> phones = new ArrayList<>();
        // Every entry in owner.items is treated as PhoneData and turned into a name and number
        // pair for the chooser.
        for (Object item : owner.items) {
            PhoneData phoneData = (PhoneData) item;
            phones.add(new PhoneItem(phoneData.getDisplayName(), phoneData.getPhoneNumber()));
        }
        // With exactly one number there is nothing to choose, so the sheet opens for it; zero or
        // several numbers go through the chooser dialog.
        if (phones.size() == 1) {
            companionApp.launchInCallSheet(owner.activity, phones.get(0).getNumber());
        } else {
            PhoneChooserDialog.showWithConfig(owner.activity.getSupportFragmentManager(), phones, companionApp, false);
        }
    }
}
