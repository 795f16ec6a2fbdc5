/*
 * Rebuilds the list of MoreSettingsActivity when the service reports that it has started or
 * stopped, and ignores updates.
 */
package com.orange.phone.settings;

import com.orange.phone.settings.multiservice.ServiceEventListener;

/**
 * Service listener for {@link MoreSettingsActivity}.
 */
class MoreSettingsMultiServiceListener implements ServiceEventListener {
    /**
     * The activity given at construction, whose populateList each start or stop callback calls
     * directly.
     */
    final MoreSettingsActivity activity;

    /**
     * Constructs the service listener
     */
    MoreSettingsMultiServiceListener(MoreSettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onServiceStarted() {
        activity.populateList();
    }

    @Override
    public void onServiceStopped() {
        activity.populateList();
    }

    @Override
    public void onServiceUpdated() {
        // Nothing to do
    }

}
