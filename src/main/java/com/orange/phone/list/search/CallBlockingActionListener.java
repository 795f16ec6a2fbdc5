/*
 * Handles the outcome of a call started from the search results. When the call is blocked, it
 * shows the blocked-outgoing dialog and records an analytics event. When the call is placed, it
 * closes the search UI or the dialpad activity. For a USSD action started from the dialpad, it
 * also records the code in analytics.
 */
package com.orange.phone.list.search;

import android.os.Bundle;

import com.orange.phone.DialtactsActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.util.CallCallback;

class CallBlockingActionListener implements CallCallback {
    final SearchContactAdapter adapter;
    final long actionType;
    final String ussdCode;
    CallBlockingActionListener(SearchContactAdapter adapter, long actionType, String ussdCode) {
        this.adapter = adapter;
        this.actionType = actionType;
        this.ussdCode = ussdCode;
    }

    @Override
    public void onBlocked() {
        // The dialog is stored on the adapter rather than in a local, so the adapter keeps a
        // reference to the dialog while it is showing.
        adapter.dialog = CallBlockingSettingsActivity.createBlockedOutgoingDialog(adapter.context);
        adapter.dialog.show();
        Analytics.getInstance().trackEvent(adapter.context, CoreTag.Event.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON);
    }

    @Override
    public void onCallPlaced() {
        // The cast follows fromDialpad: the context must be a DialtactsActivity when it is false
        // and a DialpadActivity when it is true, or the cast throws ClassCastException.
        if (!adapter.fromDialpad) {
            ((DialtactsActivity) adapter.context).hideSearchUi();
        } else {
            ((DialpadActivity) adapter.context).finishWithAnimation(false);

            // -5 marks a USSD code action
            if (actionType == -5L) {
                Bundle bundle = new Bundle();
                bundle.putString("code", ussdCode);
                Analytics.getInstance().trackEvent(adapter.context, CoreTag.Event.USSD_CODE, bundle);
            }
        }
    }
}
