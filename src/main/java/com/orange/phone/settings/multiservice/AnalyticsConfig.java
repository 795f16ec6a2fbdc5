/*
 * Keeps the Analytics singleton in step with this service's state. On construction and on every
 * setState, it pushes isEnabled as the config flag. disable also updates the data-collection
 * setting, which setState alone leaves untouched.
 */
package com.orange.phone.settings.multiservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.phone.analytics.Analytics;

/**
 * Analytics configuration
 */
public class AnalyticsConfig extends ServiceBase {
    AnalyticsConfig(SharedPreferences prefs) {

        super(prefs, "AnalyticsConfig");

        Analytics.getInstance().setConfigEnabled(isEnabled());
    }

    @Override
    public void setState(ServiceConfig.State state) {
        super.setState(state);
        Analytics.getInstance().setConfigEnabled(isEnabled());
    }

    /**
     * Turns analytics off, collection included.
     */
    public void disable(Context context) {
        setState(ServiceConfig.State.DISABLED);
        // Must follow setState so that collection is updated with the now-disabled state.
        updateDataCollectionState(context);
    }

    public void updateDataCollectionState(Context context) {
        Analytics.getInstance().setDataCollectionState(context, isEnabled());
    }

}
