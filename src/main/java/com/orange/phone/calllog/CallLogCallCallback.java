/*
 * Reacts to call results: on a block it puts a new blocked-call dialog into the adapter's dialog
 * field, shows it and logs an analytics event.
 */
package com.orange.phone.calllog;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.util.CallCallback;

/**
 * Outcome of a call placed from the call log: a call that the blocking settings stopped shows
 * the blocked-call dialog, kept on the adapter so it can be dismissed later.
 */
class CallLogCallCallback implements CallCallback {
    final CallLogAdapter adapter;

    CallLogCallCallback(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Nothing happens when the call goes through.
     */
    @Override
    public void onCallPlaced() {
    }

    @Override
    public void onBlocked() {
        // Each block replaces the adapter's dialog reference with a new dialog before showing it.
        adapter.dialog = CallBlockingSettingsActivity.createBlockedOutgoingDialog(adapter.context);
        adapter.dialog.show();
        Analytics.getInstance().trackEvent(adapter.context, CoreTag.Event.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON);
    }
}
