/*
 * Forwards a fused-location result to the wrapped callback, substituting the provider's cached
 * lastLocation when the result is null. In requestLocationAsync it follows ValidLocationListener,
 * so stale or failed fixes fall back too, and that cache may itself be null.
 */
package com.dorbevex.android.internal.location;

import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;

class FallbackLocationListener implements OnSuccessListener {

    final OnSuccessListener callback;
    final LocationProvider provider;

    FallbackLocationListener(LocationProvider provider, OnSuccessListener callback) {
        this.provider = provider;
        this.callback = callback;
    }

    public void onLocation(@Nullable Location location) {
        if (location == null) {
            location = provider.lastLocation;
        }
        callback.onSuccess(location);
    }

    @Override
    public void onSuccess(Object result) {
        onLocation((Location) result);
    }
}
