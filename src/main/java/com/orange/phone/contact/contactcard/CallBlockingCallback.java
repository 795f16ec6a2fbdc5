/*
 * Handles the outcome of a call placed from the contact card. A blocked outgoing call shows the
 * blocked-call dialog and records an analytics event; a call that is placed closes the card
 * activity.
 */
package com.orange.phone.contact.contactcard;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.util.CallCallback;

class CallBlockingCallback implements CallCallback {
    final ContactCardActivity activity;

    CallBlockingCallback(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBlocked() {
        // The dialog goes in the activity's dialog field rather than a local, so the activity
        // keeps a reference to the dialog being shown.
        activity.dialog = CallBlockingSettingsActivity.createBlockedOutgoingDialog(activity);
        activity.dialog.show();

        Analytics.getInstance().trackEvent(activity,
                CoreTag.Event.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON);
    }

    @Override
    public void onCallPlaced() {
        activity.finish();
    }
}
