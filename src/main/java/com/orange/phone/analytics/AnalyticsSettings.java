/*
 * Keeps the user's analytics opt-in in a preference store named "Analytics" and exposes it through
 * a singleton. getInstance returns null until init has run. A user who has never chosen counts as
 * opted in.
 */
package com.orange.phone.analytics;

import android.content.Context;

import com.orange.phone.settings.PreferenceStore;

public class AnalyticsSettings extends PreferenceStore {

    private static final String PREFS_NAME = "Analytics";
    private static final String PARAM_IS_ANALTYCS_ENABLED_BY_USER = "IsAnalyticsEnabledByUser";

    private static AnalyticsSettings sInstance;

    public static AnalyticsSettings getInstance() {
        return sInstance;
    }

    private AnalyticsSettings(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls are
     * ignored.
     */
    public static synchronized void init(Context applicationContext) {
        if (sInstance == null) {
            sInstance = new AnalyticsSettings(applicationContext.getApplicationContext());
        }
    }

    public boolean isAnalyticsEnabledByUser() {
        // The default is true, so tracking is allowed by this setting until
        // setAnalyticsEnabledByUser(false) is written.
        return readBoolean(PARAM_IS_ANALTYCS_ENABLED_BY_USER, true);
    }

    public void setAnalyticsEnabledByUser(boolean enable) {
        writeBoolean(PARAM_IS_ANALTYCS_ENABLED_BY_USER, enable);
    }

    @Override
    protected String getPrefsName() {
        return PREFS_NAME;
    }

}
