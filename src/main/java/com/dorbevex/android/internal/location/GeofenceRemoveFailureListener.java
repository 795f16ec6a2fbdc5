/*
 * Logs a failed removeGeofences task; the saved id list is left as it was, so those ids still
 * count as registered at the next sync.
 */
package com.dorbevex.android.internal.location;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class GeofenceRemoveFailureListener implements OnFailureListener {

    GeofenceRemoveFailureListener(ConnectivityTracker geofenceManager) {}

    @Override
    public void onFailure(@NonNull Exception exception) {
        ConnectivityTracker.logger.error("Failed to remove geofences :" + exception.toString()); // NON-NLS
    }
}
