/*
 * Logs the failure of an addGeofences task, choosing the message from the ApiException status
 * code; an exception of any other type logs nothing. The tracker passed to the constructor is not
 * kept.
 */
package com.dorbevex.android.internal.location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;

class GeofenceErrorListener implements OnFailureListener {

    GeofenceErrorListener(ConnectivityTracker geofenceManager) {}

    @Override
    public void onFailure(@NonNull Exception exception) {
        if (exception instanceof ApiException) {
            // Status codes other than the three listed reach the default case, which logs the
            // whole exception string rather than only its message.
            switch (((ApiException) exception).getStatusCode()) {
                case 1000:
                    ConnectivityTracker.logger.error("Geofence service is not available now : "  + exception.getMessage()); // NON-NLS
                    break;
                case 1001:
                    ConnectivityTracker.logger.error("Too many geofences registered : "  + exception.getMessage()); // NON-NLS
                    break;
                case 1002:
                    ConnectivityTracker.logger.error("Too many PendingIntents to the addGeofences() call : "  +
                                 exception.getMessage()); // NON-NLS
                    break;
                default:
                    ConnectivityTracker.logger.error("Unknown error: " + exception.toString()); // NON-NLS
                    break;
            }
        }
    }
}
