package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics (it needs the Play services runtime, absent under
 * Robolectric). Recorded exceptions wait as unsent reports while collection is disabled; when
 * collection is enabled they are written to the log instead of being uploaded.
 */
public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean mCollectionEnabled = true;
    private final List<Throwable> mUnsentReports = new ArrayList<>();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        mUnsentReports.add(throwable);
        if (mCollectionEnabled) {
            sendUnsentReports();
        }
    }

    public synchronized void deleteUnsentReports() {
        mUnsentReports.clear();
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        if (enabled) {
            sendUnsentReports();
        }
    }

    /**
     * Private here, while Crashlytics offers sendUnsentReports publicly to send waiting reports
     * while collection stays disabled.
     */
    private void sendUnsentReports() {
        for (Throwable report : mUnsentReports) {
            Log.w(TAG, "non-fatal report", report);
        }
        mUnsentReports.clear();
    }
}
