package com.orange.phone.suggestedcalls;

import android.database.ContentObserver;

/**
 * Observer that marks the suggestions as no longer up to date on any change.
 */
class SuggestedCallsObserver extends ContentObserver {
    /**
     * With no handler, onChange runs on whichever thread delivers the change.
     */
    SuggestedCallsObserver() {
        // no handler: changes are delivered directly
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Only raises the flag; the refresh itself happens wherever the flag is later read.
        SuggestedCallManager.needsUpdate = true;
    }
}
