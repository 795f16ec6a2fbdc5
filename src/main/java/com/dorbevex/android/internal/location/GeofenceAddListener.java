package com.dorbevex.android.internal.location;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.d_2;
import com.google.android.gms.tasks.e;

import java.util.List;

/**
 * Runs only on success, so the stored identifiers reflect geofences the client accepted.
 */
class GeofenceAddListener implements e {

    final ConnectivityTracker geofenceManager;
    final GeofencingRequest request;

    GeofenceAddListener(ConnectivityTracker geofenceManager, GeofencingRequest request) {
        this.geofenceManager = geofenceManager;
        this.request = request;
    }

    public void onGeofencesAdded(Void aVoid) {
        StringBuilder logText = new StringBuilder();
        logText.append("The following geofences were added with success : ") // NON-NLS
               .append("\n") // NON-NLS
               .append("-------------") // NON-NLS
               .append("\n"); // NON-NLS
        // The stored list is reread at completion time rather than request time, so changes saved
        // in the meantime are kept.
        List<String> identifiers = geofenceManager.loadGeofences();
        for (d_2 geofence : (List<d_2>) request.d0()) {
            String identifier = geofence.f();
            logText.append("Geofence request identifier : ")
                   .append(identifier) // NON-NLS
                   .append("\n"); // NON-NLS
            // Identifiers are appended without a duplicate check. syncGeofences only submits ids
            // that are absent from the stored list.
            identifiers.add(identifier);
        }
        logText.append("-------------")
               .append("\n"); // NON-NLS
        ConnectivityTracker.logger.debug(logText.toString());
        geofenceManager.saveGeofences(identifiers);
    }

    @Override
    public void onSuccess(Object result) {
        onGeofencesAdded((Void) result);
    }
}
