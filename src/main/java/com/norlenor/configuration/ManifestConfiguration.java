/*
 * Reads the SDK's settings from the application's meta-data in the manifest. Text values come back
 * as strings and flags as Booleans, with null when absent. Two keys name classes, which are
 * created by reflection: the configuration and the message handler. These fall back to defaults
 * when the name is missing or cannot be used. Every getter fetches the meta-data again from the
 * PackageManager rather than caching it.
 */
package com.norlenor.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.notification.MessageClickHandler;
import com.dorbevex.android.internal.support.DebugLogger;
import com.norlenor.NorleNor;

/**
 * Reads the SDK settings that the app writes as meta-data of its application in the manifest.
 * A setting that is absent reads as null.
 */
public final class ManifestConfiguration {

    private static final DebugLogger logger = new DebugLogger(ManifestConfiguration.class);

    private static final String KEY_API_KEY = "com.norlenor.FAID";
    private static final String KEY_ENVIRONMENT = "com.norlenor.ENVIRONMENT";
    private static final String KEY_ENVIRONMENT_DOMAIN = "com.norlenor.ENVIRONMENT_DOMAIN";
    private static final String KEY_ARCHIVE_PUSH = "com.norlenor.ARCHIVE_PUSH_MESSAGES";
    private static final String KEY_ARCHIVE_IN_APP = "com.norlenor.ARCHIVE_IN_APP_MESSAGES";
    private static final String KEY_MESSAGE_HANDLER = "com.norlenor.MESSAGE_HANDLER";
    private static final String KEY_CONFIGURATION = "com.norlenor.CONFIGURATION";
    private static final String KEY_PLATFORM = "com.norlenor.PLATFORM";

    private ManifestConfiguration() {
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // This only happens if the package lookup fails; callers then see every setting as
            // absent.
            return null;
        }
    }

    private static String getString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData != null ? metaData.get(key) : null;
        // Android stores numeric-looking manifest values as numbers, so an all-digit value comes
        // back as its decimal text, not the exact text written.
        return value != null ? value.toString() : null;
    }

    private static Boolean getBoolean(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Returning null rather than false lets callers tell an unset flag from one set to false.
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        // Only the text "true", in any case, gives true; "yes", 1 or any other value gives false.
        return Boolean.valueOf(String.valueOf(metaData.get(key)));
    }

    public static String getApiKey(Context context) {
        return getString(context, KEY_API_KEY);
    }

    public static String getEnv(Context context) {
        return getString(context, KEY_ENVIRONMENT);
    }

    public static String getEnvDomain(Context context) {
        return getString(context, KEY_ENVIRONMENT_DOMAIN);
    }

    public static Boolean getMessagePush(Context context) {
        return getBoolean(context, KEY_ARCHIVE_PUSH);
    }

    public static Boolean getMessageInApp(Context context) {
        return getBoolean(context, KEY_ARCHIVE_IN_APP);
    }

    public static String getPlatform(Context context) {
        return getString(context, KEY_PLATFORM);
    }

    private static Object newInstance(Context context, String key) {
        String className = getString(context, key);
        if (className == null) {
            return null;
        }
        try {
            // This needs a public no-argument constructor. A missing class, a constructor that
            // throws, or an abstract class all end in the catch below.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            logger.error("Cannot create " + className + " named by " + key + " in the manifest", e);
            return null;
        }
    }

    /**
     * The app's own configuration class named in the manifest, or the default configuration.
     */
    public static NorleNor.Configuration getCustomizedConfiguration(Context context) {
        Object configuration = newInstance(context, KEY_CONFIGURATION);
        // An instance created from a class that is not a Configuration is dropped without a log,
        // and the default is used.
        return configuration instanceof NorleNor.Configuration
                ? (NorleNor.Configuration) configuration : new NorleNor.Configuration();
    }

    /**
     * The app's message handler named in the manifest, or the default one that opens the app or
     * the message's link.
     */
    public static MessageHandler getMessageHandlerFromManifest(Context context) {
        Object handler = newInstance(context, KEY_MESSAGE_HANDLER);
        // As above, a class that is not a MessageHandler falls back to MessageClickHandler without
        // a log.
        return handler instanceof MessageHandler ? (MessageHandler) handler : new MessageClickHandler();
    }
}
