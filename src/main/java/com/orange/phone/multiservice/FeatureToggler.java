/*
 * Turns the multiservice features off or back on for the user from an activity and logs each
 * switch as an analytics event. Turning off applies all themes first when the theme service is
 * enabled, then deactivates the config as a user action; turning on clears the theme-disabled flag
 * before activating the config.
 */
package com.orange.phone.multiservice;

import android.app.Activity;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.themes.activity.ThemesManager;

public class FeatureToggler {
    public static void deactivateAllFeatures(Activity activity) {
        Analytics.getInstance().trackEvent(activity, CoreTag.Event.DEACTIVATE_ALL_FEATURES);
        if (MultiServiceConfig.getInstance().themeService.isEnabled()) {
            ThemesManager.applyAllThemes(activity);
        }
        MultiServiceConfig.getInstance().deactivateByUser(activity);
    }

    public static void reactivateAllFeatures(Activity activity) {
        ThemePreferences.getInstance().setThemeServiceDisabled(false);
        MultiServiceConfig.getInstance().activate(activity);
        Analytics.getInstance().trackEvent(activity, CoreTag.Event.REACTIVATE_ALL_FEATURES);
    }
}
