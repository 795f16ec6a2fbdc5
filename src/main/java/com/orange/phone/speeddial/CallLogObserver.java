/*
 * Content observer that asks the suggested-call notifier to refresh with the fragment's context on
 * each change; callbacks arrive through the fragment's handler.
 */
package com.orange.phone.speeddial;

import android.database.ContentObserver;

import com.orange.phone.suggestedcalls.SuggestedCallNotifier;

class CallLogObserver extends ContentObserver
{
    final SpeedDialFragment fragment;
    CallLogObserver(SpeedDialFragment speedDialFragment) {
        super(speedDialFragment.handler);
        fragment = speedDialFragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        SuggestedCallNotifier.refresh(fragment.getContext(), null);
    }
}
