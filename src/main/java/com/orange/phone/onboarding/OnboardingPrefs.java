package com.orange.phone.onboarding;

import android.content.Context;

import com.orange.phone.settings.PreferenceStore;

/**
 * This class contains preferences values for the onboarding/FUE scenario.
 */
public class OnboardingPrefs extends PreferenceStore
{

    private static final String FIRST_USE_DISPLAYED = "FirstUseDisplayed";
    private static final String ONBOARDING_DISPLAYED = "OnboardingDisplayed";

    private static OnboardingPrefs sInstance = null;

    /**
     * Both keys are read with a false default so that each starts as not displayed on a fresh
     * install.
     */
    private OnboardingPrefs(Context context) {
        super(context);
        // Create default entries
        readBoolean(FIRST_USE_DISPLAYED, false);
        readBoolean(ONBOARDING_DISPLAYED, false);
    }

    /**
     * Get singleton instance, makes sense only after initializing it calling {@link #init(Context) init}.
     * @return singleton instance or null
     */
    public static OnboardingPrefs getInstance() {
        // Returns null until init has run, so callers must initialise first.
        return sInstance;
    }

    /**
     * Synchronized so that two concurrent first calls build only one instance; later calls keep
     * the first Context.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new OnboardingPrefs(context);
        }
    }

    public void setFirstUseDisplayed(boolean displayed) {
        writeBoolean(FIRST_USE_DISPLAYED, displayed);
    }

    void setOnboardingDisplayed(boolean displayed) {
        writeBoolean(ONBOARDING_DISPLAYED, displayed);
    }

    @Override
    protected String getPrefsName() {
        // Name of the preference file; changing it leaves earlier flags behind in the old file.
        return "Onboarding";
    }
}
