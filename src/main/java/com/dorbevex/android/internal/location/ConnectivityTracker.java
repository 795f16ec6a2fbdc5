/*
 * Keeps the geofences registered with the Google Play Services geofencing client in step with the
 * geofence triggers of the campaigns that ProfileManager holds. The ids believed to be registered
 * are kept as one comma-separated string in private SharedPreferences, next to a format version.
 * refreshGeofences reloads campaigns, compares their area ids with that saved list, removes ids
 * that disappeared and adds new ones. Add and remove calls only start tasks. The saved list
 * changes later, when GeofenceAddListener or GeofenceRemoveListener sees a task succeed, so it can
 * differ from what the client holds.
 */
package com.dorbevex.android.internal.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorbevex.android.internal.campaign.ProfileManager;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.trigger.GeoFence;
import com.dorbevex.android.internal.support.DebugLogger;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectivityTracker {

    /**
     * Package-private so the geofence task listeners in this package log through the same logger.
     */
    static final DebugLogger logger = new DebugLogger(ConnectivityTracker.class);
    /**
     * Format version stamped by saveGeofences; a stored VERSION lower than this, including the
     * default 0 when the key is missing, makes migrateIfNeeded wipe the preferences.
     */
    private static final Integer migrationVersion = 1;
    private final Context context;
    private final ProfileManager campaignRepository;
    private final GeofencingClient geofencingClient;
    private final PendingIntent pendingIntent;
    private final LocalDatabase store;
    private final SharedPreferences preferences;

    public ConnectivityTracker(Context context, ProfileManager campaignRepository, LocalDatabase store) {
        this.context = context;
        this.campaignRepository = campaignRepository;
        geofencingClient = LocationServices.getGeofencingClient(context);
        // Every addGeofences request passes this same PendingIntent, which the client fires on
        // transitions.
        pendingIntent = FaSdkReceiver.createGeofencePendingIntent(this.context);
        this.store = store;
        preferences = this.context.getSharedPreferences("dorbevex_geofencing", Context.MODE_PRIVATE); // NON-NLS
        // Runs in the constructor so no caller can load a list written under an older version
        // before it is wiped.
        migrateIfNeeded();
    }

    /**
     * Removes both the id list and the VERSION key; commit writes synchronously and returns
     * whether the write succeeded.
     */
    private boolean clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Overwrites the whole saved list with the given ids and stamps the current version. Ids must
     * not contain a comma, because loadGeofences splits on it: ["a","b"] is stored as "a,b" and
     * read back as ["a","b"].
     */
    @SuppressLint("CommitPrefEdits")
    final boolean saveGeofences(List<String> geofences) {
        String geofencesString = TextUtils.join(",", geofences);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LOADED_GEOFENCES", geofencesString);
        editor.putInt("VERSION", migrationVersion);
        return editor.commit();
    }

    private void migrateIfNeeded() {
        int storedVersion = preferences.getInt("VERSION", 0);
        // Short-circuit: clearPreferences runs only when the stored version is older, and the
        // message is logged only if that commit succeeded.
        if (storedVersion < migrationVersion && clearPreferences()) {
            logger.debug("Migrated geofence data to version : " + migrationVersion); // NON-NLS
        }
    }

    /**
     * Forgetting the saved list makes the following sync treat every current campaign geofence as
     * new, so all of them are sent to the client again.
     */
    public void reset() {
        clearPreferences();
        refreshGeofences();
    }

    /**
     * Synchronized so two syncs cannot diff against the same saved list at once; a null list does
     * nothing. Example: saved ids [a, b] and campaign areas [b, c] give deleted [a] and new [c],
     * and b is left alone.
     */
    private synchronized void syncGeofences(List<GeoFence> geofences) {
        if (geofences != null) {
            List<String> alreadyRegisteredGeofences = loadGeofences();

            List<String> updatedGeofences = new ArrayList<>();
            List<GeoFence> newGeofences = new ArrayList<>();
            List<String> deleted = new ArrayList<>();

            for (GeoFence geofence : geofences) {
                String requestId = geofence.getAreaId();

                updatedGeofences.add(requestId);
                if (!alreadyRegisteredGeofences.contains(requestId)) {
                    newGeofences.add(geofence);
                }
            }

            for (String loadedGeofenceId : alreadyRegisteredGeofences) {
                if (!updatedGeofences.contains(loadedGeofenceId)) {
                    deleted.add(loadedGeofenceId);
                }
            }

            if (!deleted.isEmpty()) {
                removeGeofences(deleted);
            }

            if (!newGeofences.isEmpty()) {
                addGeofences(newGeofences);
            }
        }
    }

    private GeofencingRequest buildRequest(List<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(geofenceList);

        return builder.build();
    }

    /**
     * Campaigns are reloaded first so the diff runs against current campaign content.
     */
    public void refreshGeofences() {
        campaignRepository.reloadCampaigns();
        syncGeofences(campaignRepository.getAllContents());
    }

    /**
     * Failure only logs, so ids whose removal failed stay in the saved list and the next sync
     * regards them as still registered.
     */
    private void removeGeofences(final List identifiers) {
        Task task = geofencingClient.removeGeofences(identifiers);
        task.addOnSuccessListener(new GeofenceRemoveListener(this, identifiers));
        task.addOnFailureListener(new GeofenceRemoveFailureListener(this));
    }

    /**
     * Gathers the area ids of the campaign's triggers and passes them to removeGeofences; with no
     * triggers the list passed is empty.
     */
    public void registerCampaign(Campaign campaign) {
        List<GeoFence> geofences = campaign.getTriggerEntries();
        List<String> geofenceIds = new ArrayList<>();
        if (geofences != null && !geofences.isEmpty()) {
            for (GeoFence geofence : geofences) {
                final String identifier = geofence.getAreaId();
                geofenceIds.add(identifier);
            }
        }
        removeGeofences(geofenceIds);
    }

    /**
     * Returns a new mutable list on each call, which the listeners edit and hand back to
     * saveGeofences; a missing key gives an empty list.
     */
    final List<String> loadGeofences() {
        List<String> alreadyRegisteredGeofences = new ArrayList<>();
        String alreadyRegisteredGeofencesAsCSV = preferences.getString("LOADED_GEOFENCES", null); // NON-NLS
        if (alreadyRegisteredGeofencesAsCSV != null) {
            alreadyRegisteredGeofences.addAll(Arrays.asList(alreadyRegisteredGeofencesAsCSV.split(",")));
        }
        return alreadyRegisteredGeofences;
    }

    /**
     * Needs fine location permission specifically; coarse alone takes the logging branch. Each
     * GeoFence is converted with the transition type looked up for its area id.
     */
    @SuppressLint("MissingPermission")
    private void addGeofences(List<GeoFence> geofences) {
        if (LocationProvider.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            List<Geofence> geofenceList = new ArrayList<>();

            for (GeoFence geofence : geofences) {
                geofenceList.add(geofence.createGeofence(parseTransitionType(geofence.getAreaId())));
            }

            if (geofenceList.isEmpty()) {
                return;
            }

            GeofencingRequest request = buildRequest(geofenceList);

            Task task = geofencingClient.addGeofences(request, pendingIntent);

            task.addOnSuccessListener(new GeofenceAddListener(this, request));
            task.addOnFailureListener(new GeofenceErrorListener(this));
        } else {
            logger.debug("Location permission is not granted. " +
                         "Acmetrics SDK cannot create geofences."); // NON-NLS
        }
    }

    // Transition bits: 1 for entering, 2 for exiting, 3 for both
    private int parseTransitionType(String areaId) {
        // The event name stored for the area decides the type, compared without case, so
        // "enterarea" also gives 1; a null or any other name gives 3.
        String event = store.getEventName(areaId);
        if ("EnterArea".equalsIgnoreCase(event)) { // NON-NLS
            return 1;
        } else if ("ExitArea".equalsIgnoreCase(event)) { // NON-NLS
            return 2;
        } else {
            return 3;
        }
    }
}
