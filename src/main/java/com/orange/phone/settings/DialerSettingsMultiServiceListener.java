package com.orange.phone.settings;

import com.orange.phone.settings.multiservice.ServiceEventListener;

/**
 * Service listener for {@link DialerSettingsActivity}.
 */
class DialerSettingsMultiServiceListener implements ServiceEventListener {
    /**
     * Each service event triggers a refresh of the owning activity's list.
     */
    final DialerSettingsActivity activity;

    /**
     * Constructs the service listener
     */
    DialerSettingsMultiServiceListener(DialerSettingsActivity activity) {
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
        // An update only refreshes the service items instead of rebuilding the whole list.
        activity.refreshServiceItems(false, -1);
    }

}
