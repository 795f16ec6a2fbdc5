package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (it needs the Play services runtime, absent under Robolectric).
 * It sends nothing anywhere: while collection is enabled, events and user properties are written
 * to the log and user properties are kept for the process.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    public static final class Param {
        public static final String ITEM_ID = "item_id";

        private Param() {}
    }

    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;
    private final Map<String, String> mUserProperties = new HashMap<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    /**
     * Logs any name, while Firebase Analytics drops events whose names break its rules, such as
     * over 40 characters or a firebase_ prefix.
     */
    public void logEvent(String name, Bundle params) {
        if (mCollectionEnabled) {
            Log.i(TAG, "event " + name + " " + params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (mCollectionEnabled) {
            mUserProperties.put(name, value);
            Log.i(TAG, "user property " + name + "=" + value);
        }
    }
}
