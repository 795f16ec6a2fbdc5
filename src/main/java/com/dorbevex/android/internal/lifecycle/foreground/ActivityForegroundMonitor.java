/*
 * Tracks whether the app has any started activity by registering for the application's activity
 * lifecycle callbacks and keeping a count of starts minus stops. Each start adds one and each stop
 * removes one, but the count never drops below zero. When the count reaches zero, background is
 * reported through the inherited updateForeground. Foreground is reported on a resume, and only
 * once the count is at least one, so a start by itself reports nothing. No callbacks arrive until
 * start() has been called.
 */
package com.dorbevex.android.internal.lifecycle.foreground;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.DebugLogger;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityForegroundMonitor extends ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    private static final DebugLogger log = new DebugLogger(ActivityForegroundMonitor.class);

    /**
     * Number of activities started and not yet stopped; it changes only in start(),
     * onActivityStarted and onActivityStopped.
     */
    private int startedActivities = 0;
    private final Context context;

    ActivityForegroundMonitor(Context context, ForegroundStateListener listener) {
        super(listener);
        this.context = context;
    }

    /**
     * updateForeground ignores a value equal to the current state, so calling this on every resume
     * notifies the listener at most once per change to foreground.
     */
    private void notifyForeground() {
        if (startedActivities >= 1) {
            updateForeground(true);
        }
    }

    @Override
    public void start() {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);

        // On Cordova, count one started activity right away
        if (Configuration.getPlatform().equals(Configuration.Platform.CORDOVA)) {
            // On Cordova the count begins at one before any callback. So after start(), one start
            // followed by one stop leaves the count at one, and background is reported only after
            // one more stop than starts.
            startedActivities++;
            notifyForeground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        log.debug("onActivityCreated(" + activity + ") : " + startedActivities);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log.debug("onActivityDestroyed(" + activity + ") : " + startedActivities);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log.debug("onActivityPaused(" + activity + ") : " + startedActivities);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The count was already raised by onActivityStarted, so a resumed activity normally finds
        // it at one or more and foreground is reported here.
        notifyForeground();
        log.debug("onActivityResumed(" + activity + ") : " + startedActivities);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // empty on purpose
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        log.debug("onActivityStarted(" + activity + ") : " + startedActivities);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero when a stop arrives that has no counted start.
        if (startedActivities > 0) {
            startedActivities--;
        }
        log.debug("onActivityStopped(" + activity + ") : " + startedActivities);
        // For example, two starts and then two stops give 2, 1, 0, and only the second stop
        // reports background.
        if (startedActivities == 0) {
            updateForeground(false);
        }
    }
}
