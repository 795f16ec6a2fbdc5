/*
 * Builds the location tracker for an activity; each tracker is a GoogleLocationTracker.
 */
package com.orange.phone.location;

import android.app.Activity;

public final class LocationTrackerFactory {

    public static LocationTracker create(Activity activity, LocationCallback callback) {
        return new GoogleLocationTracker(activity, callback);
    }
}
