/*
 * Sets up the app's process-wide state in a fixed order: preference stores, analytics and spheres,
 * then the version migration, then the multiservice config, terms, spam list and alias managers.
 * On a locked boot, a one-shot receiver reopens the stores and repeats the migration and config
 * set-up once the user unlocks. The application is also the sphere manager's Refreshable2 and the
 * alias manager's AliasUpdateListener, so sphere and alias changes come back to refresh and
 * notifyChanged.
 */
package com.orange.phone;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orange.incallui.WatchCommunicationManager;
import com.orange.labs.dialler.R;
import com.orange.phone.account.AccountDisplay;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.AnalyticsSettings;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasUpdateListener;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.onboarding.OnboardingPrefs;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.settings.FakeDialerSettings;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;
import com.orange.phone.sphere.Refreshable2;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.util.BadgeCountUpdater;
import com.orange.phone.util.SphereRegistrar;
import com.orange.phone.util.UserUnlockUtils;

/**
 * The application: creates the app-wide stores and managers that every screen, service and
 * receiver reads through their getInstance(), migrates the stored data of an older version, and
 * re-registers the spheres when the alias account changes.
 */
public class DialerApplication extends Application implements Refreshable2, AliasUpdateListener {

    @Override
    public void onCreate() {
        super.onCreate();
        // Preference stores first: the managers below read them.
        DialerPreferences.init(this);
        DialerTimers.init(this);
        UserSettingsManager.initialize(this);
        FakeDialerSettings.init(this);
        ThemePreferences.init(this);
        OnboardingPrefs.init(this);
        MultiserviceSettings.init(this);
        AnalyticsSettings.init(this);
        // The analytics key comes from the app's string resources.
        Analytics.init(this, getString(R.string.analytics_api_key));
        // Passes this application as the Refreshable2 whose refresh runs when the current sphere
        // changes.
        SphereManager.init(this, this);
        NotificationChannelInitializer.createNotificationChannels(this);

        // The migration may set up the multiservice config itself (downgrade of an embedded app),
        // so it runs before the default set-up.
        VersionMigration.migrateIfNeeded(this);
        // Runs again in onUserUnlocked with the same arguments; the last one is true only when the
        // app is not installed as a system app.
        MultiServiceConfig.init(this, true, !VersionMigration.isSystemApp(this));
        // Terms not accepted switch the services of the config off.
        TermsAndConditionsManager.init(this);
        TopSpamListPrefs.init(this, false);
        // This application is the listener that receives notifyChanged when the alias account
        // changes; the callbacks object and the name are passed as they stand.
        AliasManager.init(this, this, new AliasCallbacks(this), "alias");

        SphereRegistrar.registerIfPermitted(this);
        WatchCommunicationManager.init(this);

        // Started before the user unlocked the device (locked boot), the stores could not open
        // their preferences: they open them, and the migration runs, once the user unlocks.
        if (!UserUnlockUtils.isUserUnlocked2(this)) {
            // Registered only on a locked boot; on an unlocked start nothing waits for the unlock.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistered before the work, so it runs once even if the broadcast comes
                    // again.
                    unregisterReceiver(this);
                    onUserUnlocked();
                }
            }, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
        }
    }

    private void onUserUnlocked() {
        // The stores created in onCreate whose preferences may not have opened on the locked boot;
        // UserSettingsManager is not among them.
        PreferenceStore[] stores = {DialerPreferences.getInstance(), DialerTimers.getInstance(),
                FakeDialerSettings.getInstance(), ThemePreferences.getInstance(), OnboardingPrefs.getInstance(),
                TermsAndConditionsManager.getInstance(), MultiserviceSettings.getInstance(),
                AnalyticsSettings.getInstance(), TopSpamListPrefs.getInstance()};
        for (PreferenceStore store : stores) {
            // Reopened before the migration and the config set-up, in the same order as in
            // onCreate.
            store.initPreferencesIfNeeded(this);
        }
        VersionMigration.migrateIfNeeded(this);
        MultiServiceConfig.init(this, true, !VersionMigration.isSystemApp(this));
    }

    /**
     * The current sphere changed: account labels and the badge count follow it.
     */
    @Override
    public void refresh() {
        // Drops the cached labels and the account count, so the next display reads them again for
        // the new sphere.
        AccountDisplay.getInstance().refresh();
        BadgeCountUpdater.scheduleBadgeUpdate(this);
    }

    /**
     * The alias account was added or removed.
     */
    @Override
    public void notifyChanged() {
        // Sphere registration is redone for the changed alias account.
        SphereRegistrar.refreshSpheres(this);
    }
}
