/*
 * Receives system broadcasts and the SDK's own broadcasts and passes each one to the core
 * component that handles it. onReceive does nothing unless NorleNorInternal.componentInit(this)
 * returns true. The action is tested against three separate if-chains, so it can match one branch
 * in each chain. All comparisons ignore case except the one for boot completed. Geofence
 * transitions delivered by Play services become enter or exit logs, and the pending intent given
 * to Play services is aimed back at this receiver.
 */
package com.dorbevex.android.internal.listener;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.norlenor.internal.FaInternalComponent;
import com.norlenor.internal.NorleNorInternal;
import com.dorbevex.android.internal.DorbeVexCore;
import com.dorbevex.android.internal.location.ConnectivityTracker;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.notification.NotificationHandler;
import com.dorbevex.android.internal.network.NetworkUtils;
import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.support.DebugLogger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class FaSdkReceiver extends BroadcastReceiver implements FaInternalComponent {

    private final DebugLogger log = new DebugLogger(FaSdkReceiver.class);

    private LogManager logManager;
    private NotificationHandler notificationHandler;
    private ConnectivityTracker startupManager;
    private RequestWorker senderService;

    private void handleConnectivityChange(Context context) {
        String networkType = NetworkUtils.getNetworkType(context);
        log.debug("Connectivity changed");
        // A null type, or "none" in any case, counts as no network, so pending sends are
        // cancelled. Any other type asks the worker to run them.
        if (networkType == null || networkType.equalsIgnoreCase("none")) {
            senderService.cancelExecutePendingActions();
        } else {
            senderService.requestExecutePendingActions();
        }
    }

    /**
     * Every branch of onReceive uses at least one of these four fields, so they have to be set
     * before a broadcast is handled.
     */
    @Override public void init(DorbeVexCore dorbeVexCore) {
        this.logManager = dorbeVexCore.getLogManager();
        this.notificationHandler = dorbeVexCore.getSdkBootstrap();
        this.startupManager = dorbeVexCore.getConnectivityTracker();
        this.senderService = dorbeVexCore.getServiceCoordinator();
    }

    /**
     * The intent names this receiver class explicitly, so it is delivered here, and its action
     * picks the branch in onReceive.
     */
    public static Intent createIntent(Context context, String action) {
        Intent intent = new Intent(context, FaSdkReceiver.class);
        intent.setAction(action);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here, before the action is read, keeps the handlers below from running without
        // their collaborators.
        if (!NorleNorInternal.componentInit(this)) {
            return;
        }
        String action = intent.getAction();

        // REBOOT is compared ignoring case and BOOT_COMPLETED exactly. Either one resets the
        // connectivity tracker, asks for pending actions to run and restores notifications.
        if (Intent.ACTION_REBOOT.equalsIgnoreCase(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            startupManager.reset();
            senderService.requestExecutePendingActions();
            notificationHandler.restoreNotifications();
        } else if ("com.dorbevex.android.session".equalsIgnoreCase(action)) {
            logManager.closeSession();
        } else if ("com.dorbevex.android.send".equalsIgnoreCase(action)) {
            senderService.requestExecutePendingActions();
        }
        // This second chain runs even when the first chain matched. Connectivity broadcasts are
        // acted on only below API 24.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
            if (Build.VERSION.SDK_INT < 24) {
                handleConnectivityChange(context);
            }
        } else if ("com.dorbevex.android.geofencing".equalsIgnoreCase(action)) {
            handleGeofenceIntent(intent);
        } else if ("com.dorbevex.android.notification.content".equalsIgnoreCase(action)) {
            notificationHandler.handleNotificationClick(intent);
        } else if ("com.dorbevex.android.notification.locale".equalsIgnoreCase(action)) {
            notificationHandler.handleIntent(intent);
        }
        // This third chain is checked on its own, so a dismiss action is tested here whatever
        // matched above.
        if ("com.dorbevex.android.notification.dismiss".equalsIgnoreCase(action)) {
            notificationHandler.dismissNotification(intent);
        }
    }

    private void handleGeofenceIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // A null event, or one carrying an error, is dropped without a log. Only enter and exit
        // transitions go on to be logged; any other transition is ignored.
        if (geofencingEvent != null && !geofencingEvent.hasError()) {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                // Get the geofences that were triggered. A single event can trigger
                // multiple geofences.
                List<Geofence> triggeringGeofences =
                        geofencingEvent.getTriggeringGeofences();

                for (Geofence geofence : triggeringGeofences) {
                    // All geofences in one event share the same transition, and each gets its own
                    // log keyed by its request id.
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        logManager.logUserExitedArea(geofence.getRequestId());
                    } else {
                        logManager.logUserEnteredArea(geofence.getRequestId());
                    }
                }
            }
        }
    }

    public static PendingIntent createGeofencePendingIntent(Context context) {
        Intent intent = FaSdkReceiver.createIntent(context, "com.dorbevex.android.geofencing");
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT makes repeated calls return the same
        // PendingIntent, with its extras updated, instead of creating new ones.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
