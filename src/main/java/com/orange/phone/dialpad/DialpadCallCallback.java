/*
 * Receives the outcome of a call started from the dialpad and acts on its DialpadActivity: a
 * placed call sets a flag on the activity, and a blocked call shows the blocking dialog and logs
 * an analytics event.
 */
package com.orange.phone.dialpad;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.util.CallCallback;

/**
 * Outcome of a call placed from the dialpad: once the call is placed the digits are cleared when
 * the dialpad stops; a call refused by the blocking settings shows the blocked-call dialog.
 */
class DialpadCallCallback implements CallCallback {
    final DialpadActivity activity;

    DialpadCallCallback(DialpadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallPlaced() {
        // Only a flag is set here, so the digits are not cleared at the moment the call is placed.
        activity.clearDigitsOnStop = true;
    }

    @Override
    public void onBlocked() {
        CallBlockingSettingsActivity.createBlockedOutgoingDialog(activity).show();
        Analytics.getInstance().trackEvent(activity.getApplicationContext(),
                CoreTag.Event.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON);
    }
}
