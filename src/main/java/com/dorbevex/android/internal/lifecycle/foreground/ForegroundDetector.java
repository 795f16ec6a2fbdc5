/*
 * Base for foreground detection. Subclasses call updateForeground, which stores the state and
 * calls the listener only when the state changes. create always returns the activity-callback
 * monitor, whose start() begins the tracking.
 */
package com.dorbevex.android.internal.lifecycle.foreground;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public abstract class ForegroundDetector {

    final ForegroundStateListener listener;

    /**
     * Starts false, so an updateForeground(false) before any true never notifies the listener.
     */
    private boolean foreground;

    ForegroundDetector(ForegroundStateListener listener) {
        this.listener = listener;
    }

    void updateForeground(boolean newForeground) {
        if (foreground != newForeground) {
            foreground = newForeground;
            listener.foregroundStateChanged(newForeground);
        }
    }

    public abstract void start();

    public boolean isForeground() {
        return foreground;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static ForegroundDetector create(Context context, ForegroundStateListener listener) {
        return new ActivityForegroundMonitor(context, listener);
    }

    public interface ForegroundStateListener {
        void foregroundStateChanged(boolean foreground);
    }
}
