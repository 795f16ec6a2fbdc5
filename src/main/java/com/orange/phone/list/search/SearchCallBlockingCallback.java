/*
 * Receives the outcome of a call started from the regular search screen. A blocked call shows the
 * blocked-outgoing dialog, stored in the fragment's dialog field, and records an analytics event;
 * a placed call hides the search UI.
 */
package com.orange.phone.list.search;

import android.content.Context;

import com.orange.phone.DialtactsActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.util.CallCallback;

class SearchCallBlockingCallback implements CallCallback {
    final ODRegularSearchFragment fragment;
    final Context context;

    SearchCallBlockingCallback(ODRegularSearchFragment ODRegularSearchFragment, Context context) {
        this.fragment = ODRegularSearchFragment;
        this.context = context;
    }

    @Override
    public void onBlocked() {
        // Stored on the fragment so it can be reached after this callback returns.
        fragment.dialog = CallBlockingSettingsActivity.createBlockedOutgoingDialog(context);
        fragment.dialog.show();
        Analytics.getInstance().trackEvent(context, CoreTag.Event.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON);
    }

    @Override
    public void onCallPlaced() {
        // The cast assumes the host is a DialtactsActivity; nothing happens once the fragment is
        // detached.
        if (fragment.getActivity() != null)
            ((DialtactsActivity) fragment.getActivity()).hideSearchUi();
    }
}
