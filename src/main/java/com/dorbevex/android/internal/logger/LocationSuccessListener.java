/*
 * Receives the result of an asynchronous location request and passes its latitude and longitude to
 * the LogManager for logging; a null result is ignored.
 */
package com.dorbevex.android.internal.logger;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

class LocationSuccessListener implements OnSuccessListener {
    final LogManager logManager;

    LocationSuccessListener(LogManager logManager) {
        this.logManager = logManager;
    }

    public void onLocationReceived(Location location) {
        if (location != null) {
            this.logManager.logCoordinates(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onSuccess(Object o) {
        // The raw listener type delivers Object, so this cast expects the task to yield a
        // Location.
        onLocationReceived((Location) o);
    }
}
