/*
 * First listener on a fused-location task: logs the result, replaces a fix older than two hours
 * with null, and passes it on to the next callback, a FallbackLocationListener or a
 * LocationLatchListener.
 */
package com.dorbevex.android.internal.location;

import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;

class ValidLocationListener implements OnSuccessListener {

    final LocationProvider provider;
    final OnSuccessListener callback;

    ValidLocationListener(LocationProvider provider, OnSuccessListener callback) {
        this.provider = provider;
        this.callback = callback;
    }

    public void onLocation(@Nullable Location location) {
        String locationString = (location != null) ? location.toString() : null;
        LocationProvider.logger.debug("Location retrieved with Google Play Services. Result : " + locationString); // NON-NLS
        if (location != null && !provider.isLocationRecent(location)) {
            location = null;
        }
        callback.onSuccess(location);
    }

    @Override
    public void onSuccess(Object result) {
        onLocation((Location) result);
    }
}
