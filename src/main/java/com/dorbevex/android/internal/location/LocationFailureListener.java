package com.dorbevex.android.internal.location;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.d_2;
import com.google.android.gms.tasks.e;

class LocationFailureListener implements d_2 {

    final e callback;

    LocationFailureListener(LocationProvider locationUtils, e callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        LocationProvider.logger.error("Location could not retrieved with Google Play Services. Result : " +
                                      exception.toString()); // NON-NLS
        // Failure is reported as a null location through the success path. Downstream null
        // fallbacks then apply, and a waiting latch is released.
        callback.onSuccess(null);
    }
}
