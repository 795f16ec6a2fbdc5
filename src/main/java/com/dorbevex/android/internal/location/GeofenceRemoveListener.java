/*
 * On success of a removeGeofences task, logs the removed ids and deletes them from
 * ConnectivityTracker's saved list.
 */
package com.dorbevex.android.internal.location;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

class GeofenceRemoveListener implements OnSuccessListener {

    final ConnectivityTracker geofenceManager;
    final List identifiers;

    GeofenceRemoveListener(ConnectivityTracker geofenceManager, List identifiers) {
        this.geofenceManager = geofenceManager;
        this.identifiers = identifiers;
    }

    public void onGeofencesRemoved(Void aVoid) {
        StringBuilder logText = new StringBuilder();
        logText.append("The following geofences were removed with success : ") // NON-NLS
               .append("\n") // NON-NLS
               .append("-------------") // NON-NLS
               .append("\n"); // NON-NLS
        for (String identifier : (List<String>) identifiers) {
            logText.append("Geofence request identifier : ")
                   .append(identifier) // NON-NLS
                   .append("\n"); // NON-NLS
        }
        logText.append("-------------")
               .append("\n"); // NON-NLS
        ConnectivityTracker.logger.debug(logText.toString());
        // This local shadows the field: the field holds the ids just removed, the local holds the
        // saved list re-read now.
        List<String> identifiers = geofenceManager.loadGeofences();
        for (String identifier : (List<String>) this.identifiers) {
            // remove(Object) drops only the first matching entry; ids not present are ignored.
            identifiers.remove(identifier);
        }
        geofenceManager.saveGeofences(identifiers);
    }

    @Override
    public void onSuccess(Object result) {
        onGeofencesRemoved((Void) result);
    }
}
