/*
 * Runs one-off update work when the current version code, 4450, differs from the one recorded in
 * the TheDiallerUpdate preferences. migrateIfNeeded does nothing until the user is unlocked and
 * treats a missing record (-1) as a first launch. It stores the new code and then calls
 * migrateFromVersion. Most steps there are gated by checks of the form previousVersion < X and
 * targetVersion >= X, so they run when an update crosses version X. The build type is tracked the
 * same way in a second key. The same constants, plus whether the app is a system app, are added to
 * analytics bundles.
 */
package com.orange.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.banner.SewaBanner;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.UserSettings;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.share.ShareTheAppPrefs;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.MultiServiceService;
import com.orange.phone.settings.multiservice.ServiceConfig;
import com.orange.phone.settings.rating.RatingPreferences;
import com.orange.phone.spam.SpamProtectionSettings;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.UserUnlockUtils;

/**
 * Manages updates between different version of the application.
 */

public class VersionMigration {

    static void migrateIfNeeded(Context context) {

        // Returns without recording anything, so a call after unlock still sees the old version
        // code and migrates then.
        if (!UserUnlockUtils.isUserUnlocked2(context)) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("TheDiallerUpdate",
                android.content.Context.MODE_PRIVATE);
        int previousVersion = prefs.getInt("VersionCode", -1);

        // -1 means no version was ever stored. The first-launch time is recorded, and overlay mode
        // starts disabled.
        if (previousVersion == -1) {
            DialerPreferences.getInstance().recordFirstLaunchTimestamp();
            OverlayModeManager.getInstance(context).setEnabled(false);
        }

        String message = "Updating from version " + previousVersion
                + " to 4450";

        // The new code is stored before migrateFromVersion runs, so the migration steps run at
        // most once per version change. Downgrades also count as a change.
        if (4450 != previousVersion) {
            prefs.edit().putInt("VersionCode", 4450).apply();
            migrateFromVersion(context, previousVersion, 4450);
        }

        String actualBuildType = prefs.getString("BuildType", "");
        String message2 = "Updating from build type " + actualBuildType
                + " to unsigned";

        // The stored build type defaults to "", so this branch also runs on first launch.
        if (!"unsigned".equals(actualBuildType)) {
            prefs.edit().putString("BuildType", "unsigned").apply();
            onBuildTypeChanged(context, actualBuildType, "unsigned");
        }
    }

    public static boolean isSystemApp(Context context)
    {
        // FLAG_SYSTEM is set for apps installed on the system image. Everywhere here, "embedded"
        // means this flag.
        boolean isSystemApp = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        String message = "isOrWasEmbedded, is a system app : " + isSystemApp;

        return isSystemApp;
    }

    /**
     * Converts two legacy string settings into enum choices and clears them; an empty or missing
     * value is skipped. The full-screen string maps to FULL_SCREEN, and any other non-empty
     * incoming value maps to NOTIFICATION. An unrecognised start screen maps to FAVORITES.
     */
    private static void migrateUserSettings(Context context) {
        UserSettingsManager settingsManager = UserSettingsManager.getInstance();
        String oldSetting = settingsManager.getOldIncomingCallDisplaySetting();

        if (!TextUtils.isEmpty(oldSetting)) {
            if (oldSetting.equals(context.getString(R.string.settings_display_incoming_call_full_screen))) {
                settingsManager.setIncomingCallDisplayChoice(UserSettings.IncomingCallDisplayChoice.FULL_SCREEN);
            } else {
                settingsManager.setIncomingCallDisplayChoice(UserSettings.IncomingCallDisplayChoice.NOTIFICATION);
            }
            settingsManager.clearOldIncomingCallDisplaySetting();
        }

        oldSetting = settingsManager.getOldStartScreenSetting();

        if (!TextUtils.isEmpty(oldSetting)) {
            if (oldSetting.equals(context.getString(R.string.settings_display_options_default_screen_contact_list))) {
                settingsManager.setStartScreenChoice(UserSettings.StartScreenChoice.CONTACT_LIST);
            } else if (oldSetting.equals(context.getString(R.string.settings_display_options_default_screen_dialpad))) {
                settingsManager.setStartScreenChoice(UserSettings.StartScreenChoice.DIAL_PAD);
            } else if (oldSetting.equals(context.getString(R.string.settings_display_options_default_screen_recent))) {
                settingsManager.setStartScreenChoice(UserSettings.StartScreenChoice.RECENT);
            } else {
                settingsManager.setStartScreenChoice(UserSettings.StartScreenChoice.FAVORITES);
            }
            settingsManager.clearOldStartScreenSetting();
        }
    }

    private static void disableMultiService(Context context) {
        // Marks no new service available, then resets every service with NOT_COMPATIBLE as the
        // reason.
        MultiServiceConfig.init(context,false, false);
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        config.setNewAvailableService(false);
        config.resetServices(ServiceConfig.StateChangeReason.NOT_COMPATIBLE);
        //disable analytics
        config.analyticsService.disable(context);
    }

    /**
     * Manages all migration operations between two versions.
     * According to the targeted version, this method will trigger the required processes.
     */
    private static void migrateFromVersion(Context context, int previousVersion, int targetVersion) {

        // These three resets run on every version change, whether upgrade or downgrade.
        RatingPreferences.getInstance(context).onAppUpdated();
        ShareTheAppPrefs.getInstance(context).reset();
        SewaBanner.resetBannerTimer(context);

        boolean isAppEmbeddedVersion = isSystemApp(context);

        // Reset values if the app is downgraded
        if (targetVersion < previousVersion) {

            String message = "Doing a downgrade from " + previousVersion
                    + " to " + targetVersion;

            // On a downgrade, only system-app installs disable the multi-service setup; init at
            // the end of this method still runs afterwards.
            if (isAppEmbeddedVersion) {
                disableMultiService(context);
            }
        }

        // A fresh install (-1) also satisfies previousVersion < 2610, so new users get this
        // validity too.
        if (previousVersion < 2610 && targetVersion >= 2610) {
            // 61 days in milliseconds
            DialerTimers.getInstance().setSpamReportValidity(5270400000L);
        }

        // Unlike the check above, fresh installs are excluded explicitly, so only real upgrades
        // across 3720 turn favorites analytics off.
        if (previousVersion != -1 && previousVersion < 3720 && targetVersion >= 3720) {
            DialerPreferences.getInstance().setShouldSendFavoritesAnalytics(false);

        }

        // Display consent if -> (app is embedded and Terms and Conditions accepted) or (app is not embedded and previous version < 3730)
        if ((isAppEmbeddedVersion && TermsAndConditionsManager.hasAcceptedStoredTerms(context))
                || (!isAppEmbeddedVersion && previousVersion != -1 && previousVersion < 3730 && targetVersion >= 3730)) {
            SendPhoneNumberPermissionManager.getInstance(context).setPermission(true);

            SendPhoneNumberPermissionManager.getInstance(context).setDialogDisplayed(true);
        }

        // Applies only to fresh installs at 4040 or later.
        if (previousVersion == -1 && targetVersion >= 4040) {
            SpamProtectionSettings.getInstance(context).setSendTagForFirstActivation(true);
        }

        if (previousVersion < 4230 && targetVersion >= 4230) {
            RatingPreferences ratingPreferences = RatingPreferences.getInstance(context);
            // Users who already answered the rating prompt in an older version are marked as
            // having seen the dialog.
            if (ratingPreferences.isYesChosen() || ratingPreferences.isNoChosen()) {
                ratingPreferences.setHasSeenDialog(true);
            }
        }

        if (previousVersion < 4420 && targetVersion >= 4420) {
            DialerPreferences.getInstance().setWhatsNewIconFirstDisplayedTimestamp(System.currentTimeMillis());
        }

        // One-time analytics snapshot of five settings, sent when an update crosses 4430.
        if (previousVersion < 4430 && targetVersion >= 4430) {
            UserSettingsManager userSettings = UserSettingsManager.getInstance();
            Analytics analytics = Analytics.getInstance();
            analytics.trackAttribute(context,
                    CoreTag.Attribute.INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE,
                    userSettings.isBlockNumbersNotInAddressBook());

            analytics.trackAttribute(context,
                    CoreTag.Attribute.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE,
                    userSettings.isBlockNumbersNotInAddressBookForOutgoingCalls());

            analytics.trackAttribute(context, CoreTag.Attribute.FLOATING_CALL_BUTTON_STATE,
                    userSettings.isFloatingCallButtonEnabled());

            analytics.trackAttribute(context, CoreTag.Attribute.DISPLAY_GROUPS_OF_CONTACTS_STATE, userSettings.isShowGroupOfContacts());

            analytics.trackAttribute(context, CoreTag.Attribute.DISPLAY_SUGGESTED_CALL_STATE, userSettings.isSuggestedCallsDisplayed());
        }

        // Runs on every version change; the legacy values it converts are cleared once converted.
        migrateUserSettings(context);

        // The third argument is true only when the app is not a system app. The service is started
        // only if the config reports it active after init.
        MultiServiceConfig.init(context, true, !isSystemApp(context));
        // Start MultiService only if active
        if (MultiServiceConfig.getInstance().isActive()) {
            MultiServiceService.start(context, true);
        }
    }

    private static void onBuildTypeChanged(Context context, String prevBuildType, String newBuildType) {
    }

    /**
     * Adds the version and build type of the app, and whether it is embedded, to an analytics
     * bundle.
     */
    public static Bundle addVersionInfo(Context context, Bundle bundle) {
        // Values match the constants in migrateIfNeeded, so analytics reports the same version
        // code and build type that were recorded.
        bundle.putString("version_code", String.valueOf(4450));
        bundle.putString("build_type", "unsigned");
        return addEmbeddedFlag(context, bundle);
    }

    public static Bundle addEmbeddedFlag(Context context, Bundle bundle) {
        // The flag is added as the string "TRUE" or "FALSE", not as a boolean extra.
        if (isSystemApp(context)) {
            bundle.putString("embedded", "TRUE");
        } else {
            bundle.putString("embedded", "FALSE");
        }
        return bundle;
    }
}
