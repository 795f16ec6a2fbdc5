package com.norlenor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.norlenor.configuration.ManifestConfiguration;
import com.norlenor.datawallet.Policy;
import com.norlenor.internal.NorleNorInternal;
import com.dorbevex.android.internal.DorbeVexCore;
import com.dorbevex.android.internal.GDPR.TYPE;
import com.dorbevex.android.internal.push.PushData;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.lifecycle.foreground.ActivityForegroundMonitor;
import com.dorbevex.android.internal.notification.MessageClickHandler;
import com.dorbevex.android.internal.service.CampaignDisplayManager;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.IntegrationChecker;
import com.dorbevex.android.internal.support.NotificationPermissionChecker;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * Static entry point for all the interactions with the SDK.
 */
public final class NorleNor {
    /**
     * Various environment strings for the SDK.
     */
    public enum ApiMode
    {
        PROD("prod"),
        DEV("dev");

        private final String name;

        ApiMode(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Class used to provide information to the SDK initialization method.
     *
     */
    public static class Configuration {

        /**
         * Api Key.
         */
        protected String apiKey = "";

        /**
         * Api Mode.
         */
        protected ApiMode apiMode = ApiMode.PROD;

        /**
         * Archive In App Messages.
         */
        protected boolean archiveInAppMessages;

        /**
         * Archive Push Messages.
         */
        protected boolean archivePushMessages;

        /**
         * Maximum Background Time In Session.
         */
        protected int maxBackgroundTimeWithinSession = 120;

        /**
         * Opt-in for analytics by default.
         */
        protected boolean optInAnalyticsDefault = true;

        /**
         * Opt-in for heap dump by default.
         * @deprecated
         */
        @SuppressWarnings({"WeakerAccess", "DeprecatedIsStillUsed"})
        @Deprecated
        protected boolean optInHeapDumpDefault = false;

        /**
         * Opt-in for notification by default.
         */
        protected boolean optInNotificationsDefault = true;

        /**
         * Is Data Wallet Settings Enabled.
         */
        //region Data Wallet
        protected boolean isDataWalletEnabled;
        //endregion

        /**
         * Data Wallet Default Policy File Path.
         */
        protected String dataWalletDefaultPolicyPath;

        /**
         * Is Verbose.
         */
        protected boolean isVerbose;

        /**
         * Retrieve the Api Key.
         *
         * @return Api Key String.
         */
        public String getApiKey() {
            return apiKey;
        }

        /**
         * Retrieve the Api Mode.
         *
         * @return Api Mode.
         */
        public ApiMode getApiMode() {
            return apiMode;
        }

        /**
         * If In App Messages should be archived
         *
         * @return boolean set to true if In App Messages should be archived.
         */
        public boolean getArchiveInAppMessages() {
            return archiveInAppMessages;
        }

        /**
         * If Push Messages should be archived
         *
         * @return boolean set to true if Push Messages should be archived.
         */
        public boolean getArchivePushMessages() {
            return archivePushMessages;
        }

        /**
         * Retrieve the Default Policy File Path.
         *
         * @return Data Wallet Default Policy File Path String.
         */
        public String getDefaultPolicyFilePath() {
            return dataWalletDefaultPolicyPath;
        }

        /**
         * Value of the environment option
         * <p>
         * May be overridden by a value from the app's Manifest file.
         * </p>
         */
        protected String environment = "";

        /**
         * Retrieve the environment option.
         *
         * @return String that holds the environment option.
         */
        public String getEnvironment() {
            return environment;
        }

        /**
         * Domain for the environment URLs.
         * <p>
         * Optionally defined inside to the Manifest file.
         * </p>
         */
        protected String environmentDomain = "sdk-backend.example";

        /**
         * Retrieve the environment domain.
         *
         * @return String that holds the environment domain.
         */
        public String getEnvironmentDomain() {
            return environmentDomain;
        }

        /**
         * Protocol for the environment URLs.
         */
        protected String environmentProtocol = "https";

        /**
         * Retrieve the environment protocol.
         *
         * @return String that holds the environment protocol.
         */
        public String getEnvironmentProtocol() {
            return environmentProtocol;
        }

        /**
         * Determines if the environment URLs have a subdomain.
         * <p>
         * If the environment URLs have a subdomain, the layout of the URL will be
         * environmentProtocol+environment+"."+environmentDomain.
         * <p>
         * If the environment URLs do not have a subdomain, the layout of the URL will be
         * environmentProtocol+environmentDomain+environment. Example: https://localhost:8080/customer-test/
         * </p>
         */
        protected boolean hasEnvironmentSubdomain = true;

        /**
         * Determines if the environment URLs have a subdomain.
         * <p>
         * If the environment URLs have a subdomain, the layout of the URL will be
         * environmentProtocol+environment+"."+environmentDomain.
         * <p>
         * If the environment URLs do not have a subdomain, the layout of the URL will be
         * environmentProtocol+environmentDomain+environment. Example: https://localhost:8080/customer-test/
         *
         * @return boolean that determines whether the environment URLs have a subdomain
         */
        public boolean hasEnvironmentSubdomain() {
            return hasEnvironmentSubdomain;
        }

        /**
         * Retrieve the Maximum Background Time In Session.
         *
         * @return Maximum Background Time In Session Integer.
         */
        public int getMaxBackgroundTimeWithinSession() {
            return maxBackgroundTimeWithinSession;
        }

        /**
         * Notification channel name used by the SDK.
         * <p>
         * If empty this information will be set with the application name value.
         * </p>
         */
        protected String notificationChannelName = "";

        /**
         * Retrieve the notification channel name.
         * <p>
         * If empty this information will be set with the application name value.
         * </p>
         *
         * @return String that holds the notification channel name.
         */
        public String getNotificationChannelName(Context context) {
            // The application label is loaded lazily on first use and cached in the field, so
            // later changes to the label are not seen after the first call.
            if (notificationChannelName.isEmpty()) {
                final ApplicationInfo applicationInfo = context.getApplicationInfo();
                final PackageManager packageManager = context.getPackageManager();
                notificationChannelName = applicationInfo.loadLabel(packageManager).toString();
            }
            return notificationChannelName;
        }

        /**
         * Retrieve the Default Analytics Opt-in status.
         *
         * @return Default Analytics Opt-in status.
         */
        public boolean getOptInAnalyticsDefault() {
            return optInAnalyticsDefault;
        }

        /**
         * Retrieve the Default HeapDump Opt-in status.
         *
         * @return Default HeapDump Opt-in status.
         * @deprecated
         */
        @SuppressWarnings({"DeprecatedIsStillUsed", "DeprecatedElement"})
        @Deprecated
        public boolean getOptInHeapDumpDefault() {
            return optInHeapDumpDefault;
        }

        /**
         * Retrieve the Default Notifications Opt-in status.
         *
         * @return Default Notifications Opt-in status.
         */
        public boolean getOptInNotificationsDefault() {
            return optInNotificationsDefault;
        }

        /**
         * Determines whether the DataWallet system is enabled or not.
         *
         * @return always false.
         * @deprecated
         */
        @SuppressWarnings("DeprecatedIsStillUsed")
        @Deprecated
        public boolean isDataWalletEnabled() {
            return false;
        }

        /**
         * Whether the Last Known Location option is enabled. Defaults to false.
         */
        protected boolean lastKnownLocationEnabled = false;

        /**
         * Determine if Last Known Location is enabled.
         *
         * @return boolean that determines whether Last Known Location is enabled.
         */
        public boolean isLastKnownLocationEnabled() {
            return lastKnownLocationEnabled;
        }

        /**
         * Determines whether the SDK is in Verbose mode or not.
         *
         * @return Is SDK in Verbose mode.
         */
        public boolean isVerbose() {
            return isVerbose;
        }

        /////////////////////////////////////////////////////////////////////////
        ////////////////////// EVENT LISTENER IMPLEMENTATION ////////////////////
        /////////////////////////////////////////////////////////////////////////

        /**
         * Invoked when a push notification is received or a message is added to the inbox.
         *
         * @param message message that is either a push notification or an inbox message
         */
        public void onNotificationReceived(Message message) {}

        /**
         * Invoked when the Data Wallet policy is changed.
         */
        public void onDataWalletPolicyChanged() {}

        /**
         * Invoked when the SDK emits a log.
         *
         * @param message a string describing what happened
         * @param severity severity of the log
         * @param tags different tags associated to the log
         */
        public void onConsoleLog(String message, Severity severity, String[] tags) {
        }

        /**
         * The field is created per instance with getClass(), so subclasses log under their own
         * class.
         */
        @NonNull
        private final DebugLogger logger = new DebugLogger(getClass());

        /**
         * Configuration validation method.
         */
        boolean isValid() {
            boolean isValid = true;
            String apiKey = getApiKey();
            if (apiKey == null || apiKey.trim().isEmpty()) {
                // Configuration.this.getClass() names the runtime subclass, pointing the user to
                // the class where the key should be set.
                logger.error("Api Key not set. Please insert the Api key inside the " + Configuration.this.getClass().toString() + " class.");
                isValid = false;
            }
            int maxBackground = getMaxBackgroundTimeWithinSession();
            // The value is clamped to the range 15 to 3600. For example, 10 becomes 15, 5000
            // becomes 3600, and 120 stays 120. The unit is not stated here.
            if (maxBackground < 15) {
                maxBackgroundTimeWithinSession = 15;
                logger.error("Maximum background time within session to low. Default value will be set to 15");
            } else if (maxBackground > 3600) {
                maxBackgroundTimeWithinSession = 3600;
                logger.error("Maximum background time within session to high. Default value will be set to 3600");
            }
            return isValid;
        }

        /**
         * Loads the attributes defined in the Manifest file, overriding the current values.
         */
        void loadAttributesFromManifest(Context context) {
            String envDomain = ManifestConfiguration.getEnvDomain(context);
            if (envDomain != null) {
                environmentDomain = envDomain;
                logger.warning("Found Environment Domain setting inside the manifest. Environment Domain : " + envDomain + " will be used as default value.");
            }

            String fAId = ManifestConfiguration.getApiKey(context);
            if (fAId != null) {
                apiKey = fAId;
                logger.warning("Found FAID attribute inside the manifest. It will be used as default value.");
            }

            String envCode = ManifestConfiguration.getEnv(context);
            if (envCode != null) {
                environment = envCode;
                logger.warning("Found Environment setting inside the manifest. Environment: " + envCode + " will be used as default value.");
            }

            Boolean pushMessageArchive = ManifestConfiguration.getMessagePush(context);
            if (pushMessageArchive != null) {
                archivePushMessages = pushMessageArchive;
                logger.warning("Found Push Message Archive setting inside the manifest. Push Message Archive : " + pushMessageArchive + " will be used as default value.");
            }

            Boolean inAppMessageArchive = ManifestConfiguration.getMessageInApp(context);
            if (inAppMessageArchive != null) {
                archiveInAppMessages = inAppMessageArchive;
                logger.warning("Found InApp Message setting inside of the manifest. InApp Message Archive : " + inAppMessageArchive + " will be used as default value.");
            }
        }
    }

    static final DebugLogger logger = new DebugLogger(NorleNor.class);

    /**
     * Interface that should be implemented that will handle the message.
     */
    public interface MessageHandler extends com.dorbevex.android.MessageHandler {}

    /**
     * Default implementation of {@link MessageHandler NorleNor.MessageHandler}.
     */
    public static abstract class DefaultMessageHandler extends MessageClickHandler {}

    /**
     * Notification builder used to make push notifications.
     */
    public static class NotificationBuilder extends NotificationCompat.Builder {


        public NotificationBuilder(Context context, String channelId) {
            super(context, channelId);
        }

        /**
         * This overload is blocked because its PendingIntent would skip the SDK receiver. It only
         * logs and returns the builder unchanged.
         */
        @Override
        public NotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
            logger.error("Failed attempt to call addAction(int,CharSequence,PendingIntent). Calling this method will have no effect. " +
                    "Please use addAction(Context context, int actionIcon, String actionLabel, String actionIdentifier) instead;");

            return this;
        }

        /**
         * This overload is blocked for the same reason. The Action is dropped and nothing is
         * added.
         */
        @Override
        public NotificationBuilder addAction(NotificationCompat.Action action) {
            logger.error("Failed attempt to call addAction(Action). Calling this method will have no effect. " +
                    "Please use addAction(Context context, int actionIcon, String actionLabel, String actionIdentifier) instead;");

            return this;
        }

        /**
         * Only the first content intent is kept, and every later call is ignored. This lets the
         * intent set first, presumably by the SDK, win over later overrides.
         */
        private boolean isContentIntentSet = false;
        @Override
        public NotificationBuilder setContentIntent(PendingIntent intent) {
            // The flag is set before the super call, so even a null intent passed first takes up
            // the single slot.
            if (!isContentIntentSet) {
                isContentIntentSet = true;
                super.setContentIntent(intent);
            }
            return this;
        }

        /**
         * This works like the content intent: only the first delete intent is applied.
         */
        private boolean isDeleteIntentSet = false;
        @Override
        public NotificationBuilder setDeleteIntent(PendingIntent intent) {
            if (!isDeleteIntentSet) {
                super.setDeleteIntent(intent);
                isDeleteIntentSet = true;
            }
            return this;
        }

        /**
         * The following overrides only narrow the return type to NotificationBuilder, so chained
         * calls keep this subclass and its guarded methods. Each cast holds because the superclass
         * returns this.
         */
        @Override
        public NotificationBuilder addExtras(Bundle extras) {
            return (NotificationBuilder) super.addExtras(extras);
        }

        @Override
        public NotificationBuilder addPerson(String uri) {
            return (NotificationBuilder) super.addPerson(uri);
        }

        @Override
        public NotificationBuilder extend(NotificationCompat.Extender extender) {
            return (NotificationBuilder) super.extend(extender);
        }

        @Override
        public NotificationBuilder setAutoCancel(boolean autoCancel) {
            return (NotificationBuilder) super.setAutoCancel(autoCancel);
        }

        @Override
        public NotificationBuilder setBadgeIconType(int icon) {
            return (NotificationBuilder) super.setBadgeIconType(icon);
        }

        @Override
        public NotificationBuilder setCategory(String category) {
            return (NotificationBuilder) super.setCategory(category);
        }

        @Override
        public NotificationBuilder setChannelId(String channelId) {
            return (NotificationBuilder) super.setChannelId(channelId);
        }

        @Override
        public NotificationBuilder setColor(int argb) {
            return (NotificationBuilder) super.setColor(argb);
        }

        @Override
        public NotificationBuilder setColorized(boolean colorize) {
            return (NotificationBuilder) super.setColorized(colorize);
        }

        @Override
        public NotificationBuilder setContent(RemoteViews view) {
            return (NotificationBuilder) super.setContent(view);
        }

        @Override
        public NotificationBuilder setContentInfo(CharSequence info) {
            return (NotificationBuilder) super.setContentInfo(info);
        }

        @Override
        public NotificationBuilder setContentText(CharSequence text) {
            return (NotificationBuilder) super.setContentText(text);
        }

        @Override
        public NotificationBuilder setContentTitle(CharSequence title) {
            return (NotificationBuilder) super.setContentTitle(title);
        }

        @Override
        public NotificationBuilder setCustomBigContentView(RemoteViews contentView) {
            return (NotificationBuilder) super.setCustomBigContentView(contentView);
        }

        @Override
        public NotificationBuilder setCustomContentView(RemoteViews contentView) {
            return (NotificationBuilder) super.setCustomContentView(contentView);
        }

        @Override
        public NotificationBuilder setCustomHeadsUpContentView(RemoteViews contentView) {
            return (NotificationBuilder) super.setCustomHeadsUpContentView(contentView);
        }

        @Override
        public NotificationBuilder setDefaults(int defaults) {
            return (NotificationBuilder) super.setDefaults(defaults);
        }

        @Override
        public NotificationBuilder setExtras(Bundle extras) {
            return (NotificationBuilder) super.setExtras(extras);
        }

        @Override
        public NotificationBuilder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
            return (NotificationBuilder) super.setFullScreenIntent(intent, highPriority);
        }

        @Override
        public NotificationBuilder setGroup(String groupKey) {
            return (NotificationBuilder) super.setGroup(groupKey);
        }

        @Override
        public NotificationBuilder setGroupAlertBehavior(int groupAlertBehavior) {
            return (NotificationBuilder) super.setGroupAlertBehavior(groupAlertBehavior);
        }

        @Override
        public NotificationBuilder setGroupSummary(boolean isGroupSummary) {
            return (NotificationBuilder) super.setGroupSummary(isGroupSummary);
        }

        @Override
        public NotificationBuilder setLargeIcon(Bitmap icon) {
            return (NotificationBuilder) super.setLargeIcon(icon);
        }

        @Override
        public NotificationBuilder setLights(int argb, int onMs, int offMs) {
            return (NotificationBuilder) super.setLights(argb, onMs, offMs);
        }

        @Override
        public NotificationBuilder setLocalOnly(boolean localOnly) {
            return (NotificationBuilder) super.setLocalOnly(localOnly);
        }

        @Override
        public NotificationBuilder setNumber(int number) {
            return (NotificationBuilder) super.setNumber(number);
        }

        @Override
        public NotificationBuilder setOngoing(boolean ongoing) {
            return (NotificationBuilder) super.setOngoing(ongoing);
        }

        @Override
        public NotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
            return (NotificationBuilder) super.setOnlyAlertOnce(onlyAlertOnce);
        }

        @Override
        public NotificationBuilder setPriority(int pri) {
            return (NotificationBuilder) super.setPriority(pri);
        }

        @Override
        public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
            return (NotificationBuilder) super.setProgress(max, progress, indeterminate);
        }

        @Override
        public NotificationBuilder setPublicVersion(Notification n) {
            return (NotificationBuilder) super.setPublicVersion(n);
        }

        @Override
        public NotificationBuilder setRemoteInputHistory(CharSequence[] text) {
            return (NotificationBuilder) super.setRemoteInputHistory(text);
        }

        @Override
        public NotificationBuilder setShortcutId(String shortcutId) {
            return (NotificationBuilder) super.setShortcutId(shortcutId);
        }

        @Override
        public NotificationBuilder setShowWhen(boolean show) {
            return (NotificationBuilder) super.setShowWhen(show);
        }

        @Override
        public NotificationBuilder setSmallIcon(int icon) {
            return (NotificationBuilder) super.setSmallIcon(icon);
        }

        @Override
        public NotificationBuilder setSound(Uri sound) {
            return (NotificationBuilder) super.setSound(sound);
        }

        @Override
        public NotificationBuilder setSound(Uri sound, int streamType) {
            return (NotificationBuilder) super.setSound(sound, streamType);
        }

        @Override
        public NotificationBuilder setSortKey(String sortKey) {
            return (NotificationBuilder) super.setSortKey(sortKey);
        }

        @Override
        public NotificationBuilder setStyle(NotificationCompat.Style style) {
            return (NotificationBuilder) super.setStyle(style);
        }

        @Override
        public NotificationBuilder setSubText(CharSequence text) {
            return (NotificationBuilder) super.setSubText(text);
        }

        @Override
        public NotificationBuilder setTicker(CharSequence tickerText) {
            return (NotificationBuilder) super.setTicker(tickerText);
        }

        @Override
        public NotificationBuilder setTicker(CharSequence tickerText, RemoteViews views) {
            return (NotificationBuilder) super.setTicker(tickerText, views);
        }

        @Override
        public NotificationBuilder setTimeoutAfter(long durationMs) {
            return (NotificationBuilder) super.setTimeoutAfter(durationMs);
        }

        @Override
        public NotificationBuilder setUsesChronometer(boolean b) {
            return (NotificationBuilder) super.setUsesChronometer(b);
        }

        @Override
        public NotificationBuilder setVibrate(long[] pattern) {
            return (NotificationBuilder) super.setVibrate(pattern);
        }

        @Override
        public NotificationBuilder setVisibility(int visibility) {
            return (NotificationBuilder) super.setVisibility(visibility);
        }

        @Override
        public NotificationBuilder setWhen(long when) {
            return (NotificationBuilder) super.setWhen(when);
        }

        /**
         * TargetApi only silences lint for API 23. It adds no runtime check of the API level.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public NotificationBuilder setSmallIcon(int icon, int level) {
            return (NotificationBuilder) super.setSmallIcon(icon, level);
        }

        /**
         * This is the only supported way to add an action. It routes the tap through the SDK
         * receiver with the action identifier attached. The other addAction overloads are
         * overridden to do nothing.
         */
        public NotificationBuilder addAction(Context context, int actionIcon, String actionLabel, String actionIdentifier) {
            // The request code is the hash of the campaign id plus the action identifier, so each
            // action of a campaign gets its own PendingIntent instead of replacing another one
            // with the same intent. If the extras hold no campaign id, the string starts with
            // "null", which still varies with the action identifier. Equal hashes from different
            // pairs would make two actions share one PendingIntent.
            int uniqueID = (getExtras().getString("com.dorbevex.internal.CAMPAIGN_ID") + actionIdentifier).hashCode();

            Intent activateIntent = FaSdkReceiver.createIntent(context, "com.dorbevex.android.notification.content");
            // The builder's extras are copied into the broadcast, so setExtras or addExtras must
            // be called before this method for the campaign data to reach the receiver.
            activateIntent.putExtras(getExtras());
            activateIntent.putExtra("action_identifier", actionIdentifier);
            // FLAG_ONE_SHOT means the PendingIntent can be sent only once; a second tap on the
            // same action has no effect.
            PendingIntent activatePendingIntent = PendingIntent.getBroadcast(context, uniqueID, activateIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            return (NotificationBuilder) super.addAction(new NotificationCompat.Action.Builder(actionIcon, actionLabel, activatePendingIntent).build());
        }

    }

    /**
     * This stays null until a successful init. Every public call checks it and becomes a no-op, or
     * returns null or false, before then. The field is not volatile, while init is synchronized
     * and the readers are not.
     */
    static DorbeVexCore hub = null;

    private NorleNor() {
    }

    //region Getters
    /**
     * Returns the identifier of the device.
     *
     * @return String containing the device identifier, or null if the SDK is not initialized.
     */
    public static String getDeviceId() {
        return isInitialized(hub) ? com.dorbevex.android.internal.Configuration.getDeviceId() : null;
    }

    /**
     * Retrieves the environment code you are working on.
     *
     * @return String containing the environment code.
     */
    public static String getEnvironment() {
        return isInitialized(hub) ? hub.getUrlManager().getEnvironment() : null;
    }

    /**
     * Returns the OS platform of the SDK.
     *
     * @return String containing the SDK platform String.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getSDKPlatform() {
        return "android";
    }

    /**
     * Returns the version of the SDK.
     *
     * @return String containing the SDK version.
     */
    public static String getSDKVersion() {
        return "6.6.0";
    }

    /**
     * Returns the analytics opt-in status.
     *
     * @return the current opt-in state, false if the SDK is not initialized.
     */
    public static boolean getOptInAnalytics() {
        return isInitialized(hub) && hub.getOptInAnalyticsState().getOptInAnalytics();
    }

    /**
     * Returns the heap dump opt-in status.
     *
     * @return the current opt-in state, false if the SDK is not initialized.
     *
     * @deprecated
     */
    @Deprecated
    public static boolean getOptInHeapDump() {
        return isInitialized(hub) && hub.getOptInHeapDumpState().getOptInHeapDump();
    }

    /**
     * Returns the notifications opt-in status.
     *
     * @return the current opt-in state, false if the SDK is not initialized.
     */
    public static boolean getOptInNotifications() {
        return isInitialized(hub) && hub.getOptInNotificationsState().getOptInNotifications();
    }

    /**
     * Returns the user identifier associated with the instance.
     *
     * @return String containing the user identifier.
     */
    public static String getUserId() {
        return isInitialized(hub) ? hub.getAttributeManager().getCustomerId() : null;
    }
    //endregion

    /**
     * Initializes the SDK with its configuration from the Manifest.
     *
     * @param context The context used by the SDK. This parameter cannot be null.
     */
    public static synchronized void init(Context context) {
        if (checkContextNull(context)) {
            logger.error("Initialisation of NorleNor SDK failed.");
        }
        else if (hub == null) {
            Configuration configuration = ManifestConfiguration.getCustomizedConfiguration(context);
            // Verbosity comes from the logger's current state rather than from the manifest
            // configuration.
            configuration.isVerbose = DebugLogger.isVerbose();
            init(context, configuration);
        } else {
            logger.error("NorleNor SDK already initialised.");
        }
    }

    /**
     * Initialize the SDK with its configuration.
     *
     * <p>
     * Attributes found in the Manifest file override the ones of the given configuration.
     * </p>
     *
     * @param context The context used by the SDK. This parameter cannot be null.
     * @param configuration The Configuration used by the SDK. This parameter cannot be null.
     */
    public static synchronized void init(Context context, Configuration configuration) {
        if (checkContextNull(context) || checkConfigurationIsNull(configuration)) {
            logger.error("Initialisation of NorleNor SDK failed.");
            return;
        }

        // The hub is assigned only after validation, and is never reset here, so a failed init can
        // be retried while a successful one blocks later calls.
        if (hub == null) {
            // The logger is set up before anything else so the manifest overrides and validation
            // messages below follow the configured verbosity.
            DebugLogger.init(configuration, context.getMainLooper());
            // Manifest values are applied before validation, so a manifest api key can make an
            // otherwise empty configuration valid.
            configuration.loadAttributesFromManifest(context);
            if (configuration.isValid()) {
                // The application context is stored so the hub does not hold on to an Activity
                // passed in as context.
                hub = new DorbeVexCore(context.getApplicationContext(), configuration);
                // The internal facade is given the same hub before start, so it is set before any
                // work triggered by start.
                NorleNorInternal.setHub(hub);
                startSDK(context.getApplicationContext(), configuration);
            } else {
                logger.error("Initialisation of NorleNor SDK failed.");
            }
        } else {
            logger.error("NorleNor SDK already initialised.");
        }
    }

    private static boolean checkConfigurationIsNull(Configuration configuration) {
        if (configuration == null) {
            logger.error("Configuration must not be null");
            return true;
        } else {
            return false;
        }
    }

    private static boolean checkContextNull(Context context) {
        if (context == null) {
            logger.error("Context must not be null");
            return true;
        } else {
            return false;
        }
    }

    private static void startSDK(Context context, Configuration configuration) {
        hub.start();
        IntegrationChecker.logSetupReport(context, configuration);
    }

    public static void displaySDKValidatorDialog(Activity ctx) {
        if(ctx == null) {
            logger.error("Activity parameter is null.");
            return;
        }
        IntegrationChecker.showIntegrationCheck(ctx);
    }

    /**
     * The hub is passed in rather than read, but every call site passes the static field.
     * getEnclosingMethod on a top-level class returns null, so the generic message is what gets
     * logged.
     */
    static boolean isInitialized(DorbeVexCore hub) {
        if (hub == null) {
            Method m = NorleNor.class.getEnclosingMethod();
            if (m != null) {
                logger.warning("NorleNor SDK not initialized. Couldn't execute method : " + m.getName());
            } else {
                logger.warning("NorleNor SDK not initialized. Couldn't execute method.");
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check if the device is registered for push notifications.
     *
     * @return a boolean indicating if the device is registered for push notifications
     */
    public static boolean isRegisteredForPushNotifications() {
        return isInitialized(hub) && com.dorbevex.android.internal.Configuration.isRegisteredForPushNotifications();
    }

    public static boolean logError(@NonNull String errorName) {
        return isInitialized(hub) && hub.getLogManager().logError(errorName);
    }

    public static boolean logError(@NonNull String errorName, String errorMessage) {
        return isInitialized(hub) && hub.getLogManager().logErrorWithValue(errorName, errorMessage);
    }

    public static boolean logError(@NonNull String errorName, Map errorParams) {
        return isInitialized(hub) && hub.getLogManager().logErrorWithMap(errorName, errorParams);
    }

    public static boolean logEvent(@NonNull String eventCategory) {
        return isInitialized(hub) && hub.getLogManager().logCustom(eventCategory);
    }

    public static boolean logEvent(@NonNull String eventCategory, String actionName) {
        return isInitialized(hub) && hub.getLogManager().logCustomEvent(eventCategory, actionName);
    }

    public static boolean logEvent(@NonNull String eventCategory, Map params) {
        return isInitialized(hub) && hub.getLogManager().logCustomEventWithMap(eventCategory, params);
    }

    /**
     * Logs the given coordinates as the current location.
     *
     * @param latitude The latitude of the location
     * @param longitude The longitude of the location
     */
    public static boolean logLocation(double latitude, double longitude) {
        return isInitialized(hub) && hub.getLogManager().logCoordinates(latitude, longitude);
    }

    /**
     * Logs the given location as the current location.
     *
     * @param location The location to log
     */
    public static boolean logLocation(Location location) {
        return isInitialized(hub) && hub.getLogManager().logLocation(location);
    }

    /**
     * Open the Settings page associated to the app and lets the user enable or disable notifications.
     *
     * <p>
     * If notifications are enabled, no Settings page will appear.
     * </p>
     */
    public static void openNotificationSettingsEventually() {
        // Nothing is opened when the SDK is not initialized or notifications are already
        // permitted.
        if (isInitialized(hub)) {
            Context context = hub.getContext();
            // Open my settings page to manually enable or disable notification if they are off
            if (!NotificationPermissionChecker.hasNotificationPermission(context)) {
                String packageName = context.getPackageName();
                Intent myAppSettings = new Intent();
                // NEW_TASK is needed because the hub context is the application context, not an
                // Activity.
                myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                final int apiLevel = Build.VERSION.SDK_INT;
                if (apiLevel >= Build.VERSION_CODES.O) { //android 8
                    myAppSettings.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    myAppSettings.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                } else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {   //android 5 => android 7
                    myAppSettings.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    myAppSettings.putExtra("app_package", packageName);
                    myAppSettings.putExtra("app_uid", context.getApplicationInfo().uid);
                } else if (apiLevel == Build.VERSION_CODES.KITKAT) {      //android 4
                    myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                    myAppSettings.setData(Uri.parse("package:" + packageName));
                }

                context.startActivity(myAppSettings);
            }
        }
    }

    /**
     * Method that retrieves the raw push message from FCM and processes it.
     */
    public static boolean processFirebaseMessage(Context context, RemoteMessage notification) {
        boolean messageSuccessfullyProcessed = false;

        // The data map is read before the initialization check, so a null notification throws even
        // when the SDK is not initialized. A missing "message" key gives a null payload, which is
        // handed to PushData.parse.
        String payload = notification.getData().get("message");
        logger.debug("Payload " + payload);
        if (isInitialized(hub)) {
            // This returns true only when the payload parses and is passed on. A false result
            // leaves the message to be handled by the caller.
            PushData data = PushData.parse(payload);
            if (data != null) {
                hub.getSdkBootstrap().showNotification(data);
                messageSuccessfullyProcessed = true;
            }
        }
        return messageSuccessfullyProcessed;
    }

    /**
     * Turn on or off HeapDump.
     *
     * @deprecated
     *
     * @param required Indicate whether you'd like to turn on the heap dump or not
     */
    @Deprecated
    public static void setHeapDumpEnabled(boolean required) {
        if (isInitialized(hub)) {
            // Do if is different
            if (required != hub.getOptInHeapDumpState().getOptInHeapDump()) {
                hub.getOptInHeapDumpState().setOptInHeapDump(required);
                logger.debug("Opt-in Heap Dump : " + hub.getOptInHeapDumpState().getOptInHeapDump());
                if (required) {
                    hub.getServiceCoordinator().requestHeapDump();
                } else {
                    hub.getDataSender().clearAll();
                }
            }
        }
    }

    /**
     * Turn on or off analytics gathering.
     *
     * @param required Indicate whether you'd like to allow analytics or not.
     */
    public static void setOptInAnalytics(boolean required) {
        if (isInitialized(hub)) {
            // The enable and disable hooks run only on a real change of state.
            if (required != hub.getOptInAnalyticsState().getOptInAnalytics()) {
                hub.getOptInAnalyticsState().setOptInAnalytics(required);
                logger.debug("Opt-in for analytics : " + hub.getOptInAnalyticsState().getOptInAnalytics());
                if (required) {
                    hub.getLogManager().startSession();
                } else {
                    hub.getLogManager().logUserOptedOut();
                }
            }
        }
    }

    /**
     * Turn on or off push notifications.
     *
     * @param required Indicate whether you'd like to allow push notifications or not.
     */
    public static void setOptInNotifications(boolean required) {
        // Unlike the other opt-ins, this always writes the value and refreshes, even when it is
        // unchanged.
        if (isInitialized(hub)) {
            hub.getOptInNotificationsState().setOptInNotifications(required);
            logger.debug("Opt-in for notifications : " + hub.getOptInNotificationsState().getOptInNotifications());
            hub.getServiceCoordinator().requestExecutePendingActions();
        }
    }

    /**
     * Set the push token of the user.
     *
     * @param pushToken The push token for this user.
     */
    public static void setPushToken(String pushToken) {
        if (isInitialized(hub)) {
            hub.getServiceCoordinator().requestPushTokenRegistration(pushToken);
        }
    }

    /**
     * Update the delay for the next request to the API server.
     *
     * @param delay The delay in millis before the next request to the server.
     */
    public static void setRequestDelay(long delay) {
        if (isInitialized(hub)) {
            com.dorbevex.android.internal.Configuration.setRequestDelay(delay);
        }
    }

    public static void setUserId(@Nullable String userId) {
        if (isInitialized(hub)) {
            // A null id clears the user id, and a non-null id sets it. The change is logged only
            // when the attribute manager reports that something changed.
            if (userId == null) {
                if (hub.getAttributeManager().removeCustomerId()) {
                    hub.getLogManager().resetSessionAsync();
                }
            } else {
                if (hub.getAttributeManager().setUserId(userId)) {
                    hub.getLogManager().changeUserId(userId);
                }
            }
        }
    }

    /**
     * Exposes features related to the Android Watch face
     */
    public static final class WatchFace {
        private WatchFace() {
        }

        /**
         * Notifies the SDK that the watch face application went in background.
         */
        public static void enterBackground() {
            if (isInitialized(hub)) {
                ((ActivityForegroundMonitor) hub.getForegroundMonitor()).onActivityStopped(faWatchFaceMockActivity);
            }
        }

        /**
         * Notifies the SDK that the watch face application came to foreground.
         */
        public static void enterForeground() {
            if (isInitialized(hub)) {
                ((ActivityForegroundMonitor) hub.getForegroundMonitor()).onActivityStarted(faWatchFaceMockActivity);
            }
        }

        private static final FAWatchFaceMockActivity faWatchFaceMockActivity = new FAWatchFaceMockActivity();

        // Stand-in activity passed to the foreground monitor callbacks
        static final class FAWatchFaceMockActivity extends Activity {}
    }

    public static final class Badge {
        private Badge() {
        }

        /**
         * Used to get the current value for the badge counter held by our SDK
         *
         * @return the current value of the badge counter, null if the SDK is not initialized
         */
        public static Integer get() {
            // This returns null when the SDK is not initialized, so unboxing the result without a
            // check can throw.
            return isInitialized(hub) ? hub.getBadgeManager().get() : null;
        }

        /**
         * Used to set the current value for the badge counter to be used in the SDK
         *
         * @param value the value to set the badge counter to
         */
        public static void set(Integer value) {
            if (isInitialized(hub)) {
                hub.getBadgeManager().set(value);
            }
        }

        /**
         * Used to update the current badge value by the given value, via subtraction or addition.
         *
         * @param value the value to increase or decrease the badge counter by
         */
        public static void updateBy(Integer value) {
            if (isInitialized(hub)) {
                hub.getBadgeManager().updateBy(value);
            }
        }
    }

    public interface Message {
        String getBody();

        String getCampaignId();

        String getCategory();

        String getDeepLinkUrl();

        String getUrl();

        String getId();

        int getNotificationId();

        Map getParams();

        String getMessageType();

        String getLayout();

        String getTitle();

        Date getReceivedDate();

        boolean isInApp();

        boolean isPush();

        boolean isSilentPush();

        boolean isNotificationDismissed();

        boolean isRead();

        void cancelNotification(Context context);

        JSONObject getRawData();
    }

    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public static final class DataWallet {
        private DataWallet() {
        }

        /**
         * Retrieves the Data Wallet Policy data (if any).
         *
         * @return A Policy object that holds information about the Data Wallet Policy data.
         */
        public static Policy getPolicy() {
            // This returns null when the SDK is not initialized.
            return isInitialized(hub) ? hub.getCampaignRefresher().getPolicy() : null;
        }

        //region Data Wallet Management Methods: Policy File Management

        /**
         * Determines whether the Data Wallet Policy has been read.
         *
         * @return A boolean indicating the read status.
         */
        public static boolean isRead() {
            // This returns false both when the SDK is not initialized and when the data wallet is
            // disabled, so false does not mean the policy is unread.
            if (isInitialized(hub)) {
                if (hub.getCampaignRefresher().isDataWalletEnabled()) {
                    return hub.getCampaignRefresher().isPolicyRead();
                } else {
                    logger.error("Operation prohibited. Reason : DataWallet disabled.");
                }
            }

            return false;
        }

        /**
         * Allows you to set a new Data Wallet Policy read status.
         *
         * @param read New read status of the Data Wallet Policy.
         */
        public static void setIsRead(boolean read) {
            if (isInitialized(hub)) {
                if (!hub.getCampaignRefresher().isDataWalletEnabled()) {
                    logger.error("Operation prohibited. Reason : DataWallet disabled.");
                } else {
                    hub.getCampaignRefresher().setPolicyRead(read);
                }
            }
        }
        //endregion
    }

    //region GDPR Access Methods

    @SuppressWarnings("WeakerAccess")
    public static final class GDPR {

        /**
         * Requests access to the personal data of the installing device.
         */
        @SuppressWarnings("unused")
        public static void requestToAccessMyData() {
            if (isInitialized(hub)) {
                com.dorbevex.android.internal.GDPR.sendRequest(TYPE.ACCESS_DATA, hub.getServiceCoordinator());
            }
        }

        /**
         * Requests the deletion of the personal data of the installing device.
         */
        @SuppressWarnings("unused")
        public static void requestToDeleteMyData() {
            if (isInitialized(hub)) {
                com.dorbevex.android.internal.GDPR.sendRequest(TYPE.DELETE_DATA, hub.getServiceCoordinator());
            }
        }
    }
    //endregion

    public enum Gender {
        MALE(1),
        FEMALE(2),
        OTHER(3);

        private final int number;

        Gender(int number)
        {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    public enum Severity {
        Debug,
        Info,
        Warning,
        Error,
        Bug
    }

    /**
     * Class that handles static access to the InApp Messaging system management.
     */
    public static final class InApp {
        private InApp() {
        }

        /**
         * Returns all of the InApp messages.
         *
         * @return An Iterable of all the InApp messages.
         */
        public static Iterable getAll() {
            // This returns null, not an empty Iterable, when the SDK is not initialized.
            return isInitialized(hub) ? hub.getInboxManager().getInAppFilters() : null;
        }

        /**
         * Returns the InApp message with the matching identifier, if present.
         *
         * @param messageId The identifier of the message to retrieve.
         *
         * @return The InApp message.
         */
        public static Message get(String messageId) {
            // The lookup goes through the shared inbox manager, the same one Push.get uses.
            return isInitialized(hub) ? hub.getInboxManager().getMessage(messageId) : null;
        }

        /**
         * Deletes the InApp messages with the given identifiers.
         *
         * @param inAppIds Identifiers of InApp messages that should be removed.
         */
        public static void delete(String... inAppIds) {
            if (isInitialized(hub)) {
                hub.getInboxManager().clearFilters(inAppIds);
            }
        }

        /**
         * Marks the given InApp messages as read.
         *
         * @param inAppIds Identifiers of InApp messages to mark as read.
         */
        public static void markAsRead(String... inAppIds) {
            if (isInitialized(hub)) {
                hub.getInboxManager().addFilters(inAppIds);
            }
        }

        /**
         * Marks the given InApp messages as unread.
         *
         * @param inAppIds Identifiers of InApp messages to mark as unread.
         */
        public static void markAsUnread(String... inAppIds) {
            if (isInitialized(hub)) {
                hub.getInboxManager().removeFilters(inAppIds);
            }
        }

        /**
         * Pauses the campaign display
         */
        public static void pauseCampaignDisplay() {
            // When the SDK is not initialized, the display manager's static flag is set instead,
            // so a pause or resume before init is still recorded. Pause writes true and resume
            // writes false.
            if (hub != null) {
                hub.setPaused(true);
            } else {
                CampaignDisplayManager.pausedBeforeInit = true;
            }
        }

        /**
         * Resumes the campaign display
         */
        public static void resumeCampaignDisplay() {
            if (hub != null) {
                hub.setPaused(false);
            } else {
                CampaignDisplayManager.pausedBeforeInit = false;
            }
        }
    }

    /**
     * Class that handles static access to the Push Notifications management.
     */
    public static final class Push {
        private Push() {
        }

        /**
         * Returns all of the current Push Notification messages available.
         *
         * @return An Iterable of all the push notifications.
         */
        public static Iterable getAll() {
            // This returns null, not an empty Iterable, when the SDK is not initialized.
            return isInitialized(hub) ? hub.getInboxManager().getNotificationFilters() : null;
        }

        /**
         * Returns the Push Notification message with the matching identifier, if present.
         *
         * @param notificationId The identifier of the message to retrieve.
         *
         * @return The Push Notification message.
         */
        public static Message get(String notificationId) {
            return isInitialized(hub) ? hub.getInboxManager().getMessage(notificationId) : null;
        }

        /**
         * Deletes the Push Notification messages with the given identifiers.
         *
         * @param notificationIds Identifiers of Push Notification messages that should be removed.
         */
        public static void delete(String... notificationIds) {
            if (isInitialized(hub)) {
                hub.getInboxManager().clearFilters(notificationIds);
            }
        }

        /**
         * Marks the given Push Notification messages as read.
         *
         * @param notificationIds Identifiers of Push Notification messages to mark as read.
         */
        public static void markAsRead(String... notificationIds) {
            if (isInitialized(hub)) {
                hub.getInboxManager().addFilters(notificationIds);
            }
        }

        /**
         * Marks the given Push Notification messages as unread.
         *
         * @param notificationIds Identifiers of Push Notification messages to mark as unread.
         */
        public static void markAsUnread(String... notificationIds) {
            if (isInitialized(hub)) {
                hub.getInboxManager().removeFilters(notificationIds);
            }
        }
    }

    /**
     * Class that handles static access to the User Attributes for user management.
     */
    public static final class UserAttributes {
        private UserAttributes() {
        }

        /**
         * Adds the given values into the user's set of the given key.
         *
         * @param key The key of the user's attribute to use.
         * @param values The values to add for the user.
         *
         * @return true if all the modifications were successful, otherwise false.
         */
        public static boolean addToSet(String key, String... values) {
            // Every value is attempted even after a failure; the result is true only if all
            // succeed. An empty values array returns true once the SDK is initialized.
            boolean validated = isInitialized(hub);
            if (validated) {
                for (String value : values) {
                    boolean result = hub.getAttributeManager().addToSet(key, value);
                    validated = validated && result;
                }
            }

            return validated;
        }

        /**
         * Removes the given values from the user's set of the given key.
         *
         * @param key The key of the user's attribute to use.
         * @param values The values to remove for the user.
         *
         * @return true if all the modifications were successful, otherwise false.
         */
        public static boolean removeFromSet(String key, String... values) {
            // This behaves like addToSet: every removal is tried, and any single failure makes the
            // result false.
            boolean validated = isInitialized(hub);
            if (validated) {
                for (String value : values) {
                    boolean result = hub.getAttributeManager().removeFromSet(key, value);
                    validated = validated && result;
                }
            }

            return validated;
        }

        /**
         * Clear the user's set of the given key.
         *
         * @param key The key of the user's attribute to use.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean clearSet(String key) {
            return isInitialized(hub) && hub.getAttributeManager().deleteAttribute(key);
        }

        /**
         * Removes the user's attribute of the given key.
         *
         * @param key The key of the user's attribute to use.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean clear(String key) {
            return isInitialized(hub) && hub.getAttributeManager().clearAttribute(key);
        }

        /**
         * Sets the boolean value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set in Boolean.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setBoolean(String key, Boolean value) {
            return isInitialized(hub) && hub.getAttributeManager().setBoolean(key, value);
        }

        /**
         * Sets the date value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set as a date.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setDate(String key, Date value) {
            return isInitialized(hub) && hub.getAttributeManager().setDate(key, value);
        }

        /**
         * Sets the date time value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set as a date and time.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setDateTime(String key, Date value) {
            return isInitialized(hub) && hub.getAttributeManager().setDateValue(key, value);
        }

        /**
         * Sets the number value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set in Integer.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setNumber(String key, Integer value) {
            return isInitialized(hub) && hub.getAttributeManager().setInteger(key, value);
        }

        /**
         * Sets the number value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set in Long.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setNumber(String key, Long value) {
            return isInitialized(hub) && hub.getAttributeManager().setLong(key, value);
        }

        /**
         * Sets the number value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set in Double.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setNumber(String key, Double value) {
            return isInitialized(hub) && hub.getAttributeManager().setDouble(key, value);
        }

        /**
         * Sets the number value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set in Float.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setNumber(String key, Float value) {
            return isInitialized(hub) && hub.getAttributeManager().setFloat(key, value);
        }

        /**
         * Sets the number value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set in BigDecimal.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setNumber(String key, BigDecimal value) {
            return isInitialized(hub) && hub.getAttributeManager().setBigDecimal(key, value);
        }

        /**
         * Sets the string value of the given key for the user.
         *
         * @param key The key of the user's attribute to use.
         * @param value The value of the attribute to set.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setString(String key, String value) {
            return isInitialized(hub) && hub.getAttributeManager().setString(key, value);
        }

        /**
         * Sets the city for the user.
         *
         * @param city The user's city.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setCity(String city) {
            return isInitialized(hub) && hub.getAttributeManager().setCity(city);
        }

        /**
         * Sets the country for the user.
         *
         * @param country The user's country.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setCountry(String country) {
            return isInitialized(hub) && hub.getAttributeManager().setCountry(country);
        }

        /**
         * Sets the user date of birth for the user.
         *
         * @param dateOfBirth The user's date of birth.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setDateOfBirth(Date dateOfBirth) {
            return isInitialized(hub) && hub.getAttributeManager().setDateOfBirth(dateOfBirth);
        }

        /**
         * Sets the user email for the user.
         *
         * @param email The user's email.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setEmail(String email) {
            return isInitialized(hub) && hub.getAttributeManager().setEmail(email);
        }

        /**
         * Sets the user first name for the user.
         *
         * @param firstName The user's first name.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setFirstName(String firstName) {
            return isInitialized(hub) && hub.getAttributeManager().setFirstName(firstName);
        }

        /**
         * Sets the user gender for the user.
         *
         * @param gender The user's gender.
         *
         * @return true if the modification was successful, otherwise false.
         */
        @Deprecated
        public static boolean setGender(Integer gender) {
            return isInitialized(hub) && hub.getAttributeManager().setGender(gender);
        }

        /**
         * Sets the user last name for the user.
         *
         * @param lastName The user's last name.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setLastName(String lastName) {
            return isInitialized(hub) && hub.getAttributeManager().setLastName(lastName);
        }

        /**
         * Sets the user picture URL for the user.
         *
         * @param profilePictureUrl The user's picture URL.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setProfilePictureUrl(String profilePictureUrl) {
            return isInitialized(hub) && hub.getAttributeManager().setProfilePictureUrl(profilePictureUrl);
        }

        /**
         * Sets the user region for the user.
         *
         * @param region The user's region.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setRegion(String region) {
            return isInitialized(hub) && hub.getAttributeManager().setRegion(region);
        }

        /**
         * Sets the gender for the user.
         *
         * @param gender The user's gender.
         *
         * @return true if the modification was successful, otherwise false.
         */
        public static boolean setGender(Gender gender) {
            return isInitialized(hub) && hub.getAttributeManager().setGender(gender);
        }
    }
}
