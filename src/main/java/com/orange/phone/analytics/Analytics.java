/*
 * Implements the analytics hooks. Each event, error and activity entry is sent to NorleNor first
 * and then, only when a context is given, to Firebase Analytics. Before the Firebase call, shared
 * parameters are added to the caller's own Bundle. Non-fatal exceptions go only to Crashlytics.
 * The collection switch drives both Firebase Analytics and Crashlytics and keeps the last value in
 * mDataCollectionState. User attributes are written to both libraries.
 */
package com.orange.phone.analytics;

import android.content.Context;
import android.os.Bundle;

import com.norlenor.NorleNor;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.phone.util.UserUnlockUtils;

/**
 * Singleton that sends events to NorleNor and Firebase; getInstance returns null until init
 * has run.
 */
public final class Analytics extends AbstractAnalytics {

    /**
     * Starts true, so unsent crash reports are deleted only on a later switch from false to true,
     * never on the first enabling call.
     */
    private boolean mDataCollectionState = true;
    private static Analytics sInstance;

    /**
     * While the user is still locked, NorleNor is not initialised; the object is still
     * built and stored by init, so init will not retry later.
     */
    private Analytics(Context context, final String key) {

        if (!UserUnlockUtils.isUserUnlocked2(context)) {
            return;
        }

        String msg = "Follow analytics key : " + key;

        NorleNor.init(context.getApplicationContext(), new NorleNor.Configuration() {

            // Named key: inside the Configuration subclass, apiKey is its own (empty) field.
            public String getApiKey() {
                return key;
            }

            public NorleNor.ApiMode getApiMode() {
                return NorleNor.ApiMode.PROD;
            }

        });
    }

    /**
     * Only the first call builds the instance; a later call with another key is ignored and keeps
     * the first configuration.
     */
    public static void init(Context applicationContext, String norleNorKey) {
        if (sInstance == null) {
            sInstance = new Analytics(applicationContext.getApplicationContext(), norleNorKey);
        }
    }

    public static Analytics getInstance() {
        return sInstance;
    }

    protected void _setDataCollectionState(Context context, boolean enable) {
        String msg = "FirebaseAnalytics, setAnalyticsCollectionEnabled : " + enable;

        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enable);

        msg = "FirebaseCrashlytics, setCrashlyticsCollectionEnabled : " + enable;
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

        // Example: collection was false and is now true, so reports Crashlytics gathered while
        // collection was off are dropped instead of being sent.
        if (enable && !mDataCollectionState) {
            firebaseCrashlytics.deleteUnsentReports();
        }

        firebaseCrashlytics.setCrashlyticsCollectionEnabled(enable);

        mDataCollectionState = enable;
    }

    protected void _trackError(Context context, Tag.Error e, Bundle extras) {
        // The NorleNor name is truncated, but Firebase receives the full e.toString() as the event
        // name.
        NorleNor.logError(NorleNorUtils.truncateNorleNorString(e.toString()), NorleNorUtils.convertBundleToMap(extras));

        // Shared parameters are added to the caller's Bundle itself, after it has been converted
        // for NorleNor, so only Firebase receives them.
        FirebaseAnalyticsUtils.addFirebaseAnalyticsTransverseParameters(extras);
        FirebaseAnalytics.getInstance(context).logEvent(e.toString(), extras);
    }

    protected void _trackEvent(Context context, Tag.Event event, Bundle extras) {
        String eventName = event.getTag();

        NorleNor.logEvent(NorleNorUtils.truncateNorleNorString(eventName), NorleNorUtils.convertBundleToMap(extras));

        // With a null context the event reaches NorleNor only.
        if (context != null) {
            String eventType = event.getType();

            FirebaseAnalyticsUtils.addFirebaseAnalyticsTransverseParameters(extras);

            // Example: an event with type T and tag X is logged to Firebase as event T with
            // ITEM_ID=X; an event without a type is logged under its tag X.
            if (eventType != null) {
                extras.putString(FirebaseAnalytics.Param.ITEM_ID, event.getTag());
                FirebaseAnalytics.getInstance(context).logEvent(eventType, extras);
            } else {
                FirebaseAnalytics.getInstance(context).logEvent(eventName, extras);

                // The app launched event cannot have a type
                if (!"app_launched".equals(eventName)) {
                    String msg = "The event " + eventName + " has no associated type, check that this is normal";
                }
            }
        }
    }

    protected void _trackNonFatalError(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    protected void _trackUserActivityInViaClass(Context context,
                                                Class<? extends Object> activityClass,
                                                Tag.Activity activity, Bundle extras) {
        // Unlike events, this name is built from the class and tag and sent to NorleNor without
        // truncation.
        NorleNor.logEvent("Activity In : " + activityClass.getName() + ":" + activity, NorleNorUtils.convertBundleToMap(extras));

        if (context != null) {
            String activityScreenClass = activity.getType();

            // Activities without a type are sent only to NorleNor.
            if (activityScreenClass != null) {
                FirebaseAnalyticsUtils.addFirebaseAnalyticsTransverseParameters(extras);
                // Every typed activity is logged under the one name "view_item", and its type is
                // placed in ITEM_ID to tell screens apart.
                extras.putString(FirebaseAnalytics.Param.ITEM_ID, activityScreenClass);

                FirebaseAnalytics.getInstance(context).logEvent("view_item", extras);
            }
        }
    }

    protected void _trackUserActivityOutViaClass(Class<? extends Object> activityClass) {
        NorleNor.logEvent("Activity Out : " + activityClass.getName());
    }

    /**
     * Public override of the abstract hook; unlike the other hooks, it checks isEnabled itself
     * because the base class offers no gated wrapper for attributes.
     */
    public void trackAttribute(Context context, Tag.Attribute attribute, Object attributeValue) {
        if (!isEnabled()) {
            String msg = String.format("Don't track attribute (%s) cause not enabled", attribute);
            return;
        }

        String attributeStr = attribute.getTag();

        //follow analytics
        if (attributeValue instanceof Boolean) {
            NorleNor.UserAttributes.setBoolean(attributeStr, (Boolean) attributeValue);
        } else if (attributeValue instanceof String) {
            NorleNor.UserAttributes.setString(attributeStr, (String) attributeValue);
        } else if (attributeValue instanceof Integer) {
            NorleNor.UserAttributes.setNumber(attributeStr, (Integer) attributeValue);
        }

        // Firebase gets every value as its toString() form, including types that NorleNor skipped.
        if (context != null) {
            //firebase
            FirebaseAnalytics.getInstance(context).setUserProperty(attributeStr, attributeValue.toString());
        }

        String strEvent = "Track attribute=" + attribute + " value=" + attributeValue;
    }

}
