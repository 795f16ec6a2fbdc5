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
        // The first config has arrived: the "not loaded" header goes and the list is rebuilt.
        activity.setHeaderText(false, -1);
        activity.populateList();
    }

}
