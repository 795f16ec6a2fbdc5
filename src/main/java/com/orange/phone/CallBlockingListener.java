/*
 * Reacts to outgoing-call outcomes for DialtactsActivity: placing a call does nothing, while a
 * blocked call shows the blocked-outgoing dialog and logs an analytics event.
 */
package com.orange.phone;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.util.CallCallback;

class CallBlockingListener implements CallCallback {
    final DialtactsActivity activity;

    CallBlockingListener(DialtactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallPlaced() {
    }

    @Override
    public void onBlocked() {
        // The dialog is stored in the activity's resourceReleaser field before it is shown, so the
        // activity holds the reference.
        activity.resourceReleaser = CallBlockingSettingsActivity.createBlockedOutgoingDialog(activity);
        activity.resourceReleaser.show();

        Analytics.getInstance().trackEvent(activity.getApplicationContext(),
                CoreTag.Event.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON);
    }
}
