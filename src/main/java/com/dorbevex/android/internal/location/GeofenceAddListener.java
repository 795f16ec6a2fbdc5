/*
 * On success of an addGeofences task, logs the request id of every geofence in the request and
 * appends those ids to ConnectivityTracker's saved list.
 */
package com.dorbevex.android.internal.location;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

class GeofenceAddListener implements OnSuccessListener {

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
        // The saved list is read when the task succeeds, not when the request was built, so
        // removals finished in between are kept.
        List<String> identifiers = geofenceManager.loadGeofences();
        for (Geofence geofence : (List<Geofence>) request.getGeofences()) {
            String identifier = geofence.getRequestId();
            logText.append("Geofence request identifier : ")
                   .append(identifier) // NON-NLS
                   .append("\n"); // NON-NLS
            // No duplicate check: an id already in the saved list is appended again.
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
