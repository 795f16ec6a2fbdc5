/*
 * Stores whether analytics are allowed in a private preferences file. The default from the
 * configuration is used until the app sets a value.
 */
package com.norlenor.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlenor.NorleNor;

/**
 * The user's opt-in for analytics, kept in preferences; until the app sets it, the configuration's
 * default applies.
 */
public class OptInAnalyticsState {

    /**
     * This file is shared with the heap dump and notification opt-ins; only the key differs.
     */
    private static final String PREFERENCES = "com.norlenor.internal.opt_in";
    private static final String KEY = "opt_in_analytics";

    private final SharedPreferences preferences;
    private final boolean defaultValue;

    public OptInAnalyticsState(Context context, NorleNor.Configuration configuration) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The default is read once here; after a value is stored, the default no longer matters.
        this.defaultValue = configuration.getOptInAnalyticsDefault();
    }

    public boolean getOptInAnalytics() {
        return preferences.getBoolean(KEY, defaultValue);
    }

    public void setOptInAnalytics(boolean optIn) {
        // Written asynchronously, but getOptInAnalytics sees the new value at once from memory.
        preferences.edit().putBoolean(KEY, optIn).apply();
    }
}
