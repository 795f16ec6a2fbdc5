/*
 * Stores whether notifications are allowed in a private preferences file. The configuration's
 * default is used until the app sets its own value.
 */
package com.norlenor.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlenor.NorleNor;

/**
 * The user's opt-in for notifications, kept in preferences; until the app sets it, the configuration's
 * default applies.
 */
public class OptInNotificationsState {

    /**
     * The file is shared with the analytics and heap dump opt-ins; only this key is specific to
     * notifications.
     */
    private static final String PREFERENCES = "com.norlenor.internal.opt_in";
    private static final String KEY = "opt_in_notifications";

    private final SharedPreferences preferences;
    private final boolean defaultValue;

    public OptInNotificationsState(Context context, NorleNor.Configuration configuration) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The default is captured once here; after setOptInNotifications runs, it is ignored.
        this.defaultValue = configuration.getOptInNotificationsDefault();
    }

    public boolean getOptInNotifications() {
        return preferences.getBoolean(KEY, defaultValue);
    }

    public void setOptInNotifications(boolean optIn) {
        // Written asynchronously, but getOptInNotifications sees the new value immediately from
        // memory.
        preferences.edit().putBoolean(KEY, optIn).apply();
    }
}
