/*
 * Holds per-install identity and device facts for the SDK's requests. A Configuration object reads
 * or creates its device id, platform, user identifier and launch count from private preferences,
 * and reads the locale and network codes. init() publishes it in INSTANCE together with the
 * application context. Most accessors are static and read INSTANCE or the static context, falling
 * back to null, zero or a default until init() has run. Counters and ids are written back to
 * preferences at once. The API key and opt-in state are static fields outside the instance and
 * stay in place when init() installs a new object.
 */
package com.dorbevex.android.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;
import com.dorbevex.android.internal.push2.PushManager;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.NotificationPermissionChecker;
import com.norlenor.NorleNor;
import com.norlenor.configuration.ManifestConfiguration;
import com.norlenor.internal.OptInNotificationsState;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The SDK's state about this install and device: the device id, the user and customer ids, the
 * launch count, the pause flag of campaigns, and what the requests say about the device. load()
 * reads it from preferences, init() makes it the current one (INSTANCE).
 */
public class Configuration {

    private static final DebugLogger logger = new DebugLogger(Configuration.class);

    /**
     * Name of the private preferences file; the KEY_ constants below name its entries.
     */
    private static final String PREFERENCES = "dorbevex_configuration";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_USER_IDENTIFIER = "user_identifier";
    private static final String KEY_LAUNCH_COUNT = "app_launch_count";
    private static final String KEY_FIRST_SESSION_DONE = "first_session_done";
    private static final String KEY_REQUEST_DELAY = "request_delay";
    private static final String KEY_LAST_REQUEST_TIME = "last_request_time";

    /**
     * Version of the in-app template format this SDK displays, sent with campaign requests.
     */
    private static final int IN_APP_API_VERSION = 2;
    private static final int MAX_RETRIES = 3;
    /**
     * Thirty seconds, expressed in milliseconds.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 30000;

    public enum Platform {
        ANDROID("android"),
        CORDOVA("cordova");

        private final String name;

        Platform(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Matches case-insensitively, so "Cordova" gives CORDOVA; any other value, null included,
         * falls back to ANDROID.
         */
        static Platform fromName(String name) {
            for (Platform platform : values()) {
                if (platform.name.equalsIgnoreCase(name)) {
                    return platform;
                }
            }
            return ANDROID;
        }
    }

    /**
     * Current configuration set by init(); while it is null the static getters return their
     * defaults.
     */
    public static Configuration INSTANCE;

    /**
     * Application context stored by init(); it is static so the static helpers can reach the
     * package manager, resources and system services.
     */
    private static Context context;
    private static String apiKey;
    private static OptInNotificationsState optInNotificationsState;
    private static InAppTemplateCampaign currentInAppTemplate;

    private final SharedPreferences preferences;
    private final String deviceId;
    private final Platform platform;
    private String userIdentifier;
    private int appLaunchCount;
    /**
     * Not kept in preferences: every new Configuration starts with campaigns running.
     */
    private boolean campaignsPaused;
    private String languageCode;
    private String defaultCountryCode;
    private int mobileCountryCode;
    private int mobileNetworkCode;

    private Configuration(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        String storedDeviceId = preferences.getString(KEY_DEVICE_ID, null);
        // The device id is made once and reused on every later load for as long as the preferences
        // file exists.
        if (storedDeviceId == null) {
            storedDeviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, storedDeviceId).apply();
        }
        this.deviceId = storedDeviceId;
        this.platform = Platform.fromName(ManifestConfiguration.getPlatform(context));
        this.userIdentifier = preferences.getString(KEY_USER_IDENTIFIER, null);
        this.appLaunchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0);
        // Runs in the constructor with the caller's context, before init() has stored any context.
        readDeviceState(context);
    }

    public static Configuration load(Context context) {
        // load() alone does not make the object current; init() must follow for the static getters
        // to see it.
        return new Configuration(context, context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
    }

    public static synchronized void init(Context context, Configuration configuration) {
        Configuration.context = context.getApplicationContext();
        INSTANCE = configuration;
    }

    /**
     * Reads what may change while the app is away: language, country and mobile network.
     */
    private void readDeviceState(Context context) {
        Locale locale = Locale.getDefault();
        languageCode = locale.getLanguage();
        defaultCountryCode = locale.getCountry();
        // Reset to 0 first, so a missing or short operator string gives 0 rather than the values
        // of the previous read.
        mobileCountryCode = 0;
        mobileNetworkCode = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
        // The operator is MCC (3 digits) followed by MNC (2 or 3 digits)
        if (operator != null && operator.length() > 3) {
            try {
                mobileCountryCode = Integer.parseInt(operator.substring(0, 3));
                mobileNetworkCode = Integer.parseInt(operator.substring(3));
            } catch (NumberFormatException e) {
                logger.debug("Unreadable network operator : " + operator);
            }
        }
    }

    //region Install and user

    public static String getDeviceId() {
        return INSTANCE != null ? INSTANCE.deviceId : null;
    }

    public static String getTestIdSuffix() {
        // Test messages sent to a registered test device carry its device id
        return getDeviceId();
    }

    public static String getApiKey() {
        return apiKey;
    }

    /**
     * The key is static and never written to preferences, so it must be set again in every
     * process; isSdkEnabled() is false until then.
     */
    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getCustomerId() {
        // Read from preferences on each call, so a value set in an earlier run is returned;
        // without INSTANCE the result is null.
        return INSTANCE != null ? INSTANCE.preferences.getString(KEY_CUSTOMER_ID, null) : null;
    }

    public static void setCustomerId(String customerId) {
        // Without INSTANCE the value is dropped rather than kept for later.
        if (INSTANCE != null) {
            INSTANCE.preferences.edit().putString(KEY_CUSTOMER_ID, customerId).apply();
        }
    }

    /**
     * Stores the identifier the server gave this device; returns true when it changed.
     */
    public boolean updateUserId(Context context, String userIdentifier) {
        // A null id never replaces the stored one, and an equal id causes no write; both cases
        // return false.
        if (userIdentifier == null || userIdentifier.equals(this.userIdentifier)) {
            return false;
        }
        this.userIdentifier = userIdentifier;
        // apply() writes in the background; the field already holds the new value for readers in
        // this process.
        preferences.edit().putString(KEY_USER_IDENTIFIER, userIdentifier).apply();
        return true;
    }

    /**
     * The country code the server gave this device, null until it has answered.
     */
    public static String getCountryCode() {
        return INSTANCE != null ? INSTANCE.userIdentifier : null;
    }

    public static boolean isFirstSession() {
        // True until handleFirstSession() sets the flag; false when there is no INSTANCE.
        return INSTANCE != null && !INSTANCE.preferences.getBoolean(KEY_FIRST_SESSION_DONE, false);
    }

    /**
     * The first session of an install starts the launch count afresh.
     */
    public static void handleFirstSession() {
        if (INSTANCE != null) {
            INSTANCE.appLaunchCount = 0;
            // The counter and the flag go through one editor, so both are written in the same
            // commit.
            INSTANCE.preferences.edit()
                    .putInt(KEY_LAUNCH_COUNT, 0)
                    .putBoolean(KEY_FIRST_SESSION_DONE, true)
                    .apply();
        }
    }

    public static int getAppLaunchCount() {
        return INSTANCE != null ? INSTANCE.appLaunchCount : 0;
    }

    /**
     * The app comes to the foreground with no session running: that is a new launch.
     */
    public static void onForegroundWithoutSession() {
        if (INSTANCE != null) {
            // Example: with a stored count of 4, the next foreground without a session makes it 5
            // in memory and in preferences.
            INSTANCE.appLaunchCount++;
            INSTANCE.preferences.edit().putInt(KEY_LAUNCH_COUNT, INSTANCE.appLaunchCount).apply();
        }
    }

    public static void onEnterForeground() {
        // Needs both INSTANCE and the context stored by init(); until then the values read at load
        // time stay in place.
        if (INSTANCE != null && context != null) {
            INSTANCE.readDeviceState(context);
        }
    }

    //endregion

    //region Switches

    public static boolean isSdkEnabled() {
        // An API key made only of spaces counts as missing, as does a null one.
        return INSTANCE != null && apiKey != null && apiKey.trim().length() > 0;
    }

    public static boolean isCampaignsEnabled() {
        // Campaigns have no switch of their own and follow the SDK switch.
        return isSdkEnabled();
    }

    public static boolean areCampaignsPaused() {
        return INSTANCE != null && INSTANCE.campaignsPaused;
    }

    public void setCampaignsPaused(boolean paused) {
        this.campaignsPaused = paused;
    }

    public static boolean isPushEnabled() {
        // Also needs the token retrieval switch of PushManager to be on.
        return isSdkEnabled() && PushManager.tokenRetrievingEnabled;
    }

    public static void setOptInNotificationsState(OptInNotificationsState state) {
        optInNotificationsState = state;
    }

    public static OptInNotificationsState getOptInNotificationsState() {
        return optInNotificationsState;
    }

    /**
     * Notifications may be shown: the user opted in and the system lets the app post them.
     */
    public static boolean isNotificationsAuthorized() {
        // Needs all of these: an opt-in state that is set and says yes, a context stored by
        // init(), and a passing system permission check. Any missing piece gives false.
        return optInNotificationsState != null && optInNotificationsState.getOptInNotifications()
                && context != null && NotificationPermissionChecker.hasNotificationPermission(context);
    }

    public static boolean isRegisteredForPushNotifications() {
        return isPushEnabled() && isNotificationsAuthorized();
    }

    public static void setCurrentInAppTemplate(InAppTemplateCampaign campaign) {
        currentInAppTemplate = campaign;
        // The campaign must not be null, because its identifier is read for the log.
        logger.debug("Current InApp template : " + campaign.getIdentifier());
    }

    //endregion

    //region Requests

    public static int getMaxRetries() {
        return MAX_RETRIES;
    }

    public static int getConnectTimeout() {
        return CONNECT_TIMEOUT_MILLIS;
    }

    public static void setRequestDelay(long delay) {
        if (INSTANCE != null) {
            INSTANCE.preferences.edit().putLong(KEY_REQUEST_DELAY, delay).apply();
        }
    }

    public static void setLastRequestTime(long time) {
        if (INSTANCE != null) {
            INSTANCE.preferences.edit().putLong(KEY_LAST_REQUEST_TIME, time).apply();
        }
    }

    public static int getInAppApiVersion() {
        return IN_APP_API_VERSION;
    }

    //endregion

    //region App and device

    public static Platform getPlatform() {
        return INSTANCE != null ? INSTANCE.platform : Platform.ANDROID;
    }

    public static String getSdkPlatform() {
        return getPlatform().getName();
    }

    public static String getPackageName() {
        return context != null ? context.getPackageName() : null;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Any lookup failure, including a runtime error from the package manager, yields null, which
     * getAppVersion and getBuildNumber turn into null and 0.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static String getAppVersion() {
        PackageInfo info = context != null ? getPackageInfo() : null;
        return info != null ? info.versionName : null;
    }

    public static int getBuildNumber() {
        PackageInfo info = context != null ? getPackageInfo() : null;
        return info != null ? info.versionCode : 0;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getInterfaceIdiom() {
        // A smallest width of 600 dp or more counts as a tablet; without a context the answer is
        // phone.
        boolean tablet = context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        return tablet ? "tablet" : "phone";
    }

    public static String getLanguageCode() {
        return INSTANCE != null ? INSTANCE.languageCode : Locale.getDefault().getLanguage();
    }

    public static String getDefaultCountryCode() {
        return INSTANCE != null ? INSTANCE.defaultCountryCode : Locale.getDefault().getCountry();
    }

    public static int getMobileCountryCode() {
        return INSTANCE != null ? INSTANCE.mobileCountryCode : 0;
    }

    public static int getMobileNetworkCode() {
        return INSTANCE != null ? INSTANCE.mobileNetworkCode : 0;
    }

    /**
     * Offset of the device's time zone from UTC now, in seconds.
     */
    public static int getTimeZoneOffset() {
        // The offset includes daylight saving at the current instant; for example, 7200000 ms
        // becomes 7200.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isDeviceRooted() {
        // Either test-keys in the build tags or any of the listed su paths marks the device as
        // rooted; the first hit returns at once.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : suPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static DisplayMetrics getDisplayMetrics() {
        // Needs init() first, because the static context is used here without a null check.
        return context.getResources().getDisplayMetrics();
    }

    public static int getDpi() {
        return getDisplayMetrics().densityDpi;
    }

    /**
     * Width then height of the screen, in pixels.
     */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Density-independent pixels to screen pixels.
     */
    public static int toPixels(int dp) {
        // Example: 3 dp at density 1.5 is 4.5, which Math.round turns into 5 px.
        return Math.round(dp * getDisplayMetrics().density);
    }

    //endregion
}
