/*
 * Turns a failed fused-location task into a null result so the waiting callback still runs: a
 * FallbackLocationListener then substitutes lastLocation, and a LocationLatchListener releases the
 * blocked thread. The provider argument is not kept.
 */
package com.dorbevex.android.internal.location;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

class LocationFailureListener implements OnFailureListener {

    final OnSuccessListener callback;

    LocationFailureListener(LocationProvider locationUtils, OnSuccessListener callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        LocationProvider.logger.error("Location could not retrieved with Google Play Services. Result : " +
                                      exception.toString()); // NON-NLS
        callback.onSuccess(null);
    }
}
