/*
 * Tracks the device location through Google Play services and reports each fix as formatted
 * coordinates plus a reverse-geocoded address. start either connects the GoogleApiClient or, if it
 * is already connected, checks the location settings. onConnected runs that same check. The result
 * of the check starts periodic updates, asks the activity to resolve the settings, or reports the
 * location unavailable. Missing permission also reports unavailable. stop removes the updates,
 * then disconnects.
 */
package com.orange.phone.location;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.orange.phone.util.PermissionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleLocationTracker
        implements LocationTracker, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener {

    private Activity activity;
    private GoogleApiClient apiClient;
    private Location lastLocation;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    /**
     * Set only once the fused API answers the update request, and cleared once removal answers.
     * stopLocationUpdates acts only while it is true.
     */
    private boolean updatesRequested = false;
    private LocationCallback callback;

    public GoogleLocationTracker(Activity activity, LocationCallback callback) {
        this.activity = activity;
        GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(activity);
        apiBuilder.addConnectionCallbacks(this);
        apiBuilder.addOnConnectionFailedListener(this);
        apiBuilder.addApi(LocationServices.API);
        apiClient = apiBuilder.build();

        locationRequest = LocationRequest.create();
        // Updates are asked for every 5 seconds, and are accepted as often as every 2.5 seconds
        // when they are available sooner.
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(2500L);
        locationRequest.setPriority(100);
        // The settings request carries the same location request, so the check verifies the device
        // can serve exactly these updates.
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(locationRequest);
        settingsRequest = settingsBuilder.build();
        this.callback = callback;
    }

    private void requestLocationUpdates() {
        if (hasPermission()) {
            // The result callback sets the flag whatever status comes back.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this)
                    .setResultCallback(status -> updatesRequested = true);
        } else {
            callback.onLocationUnavailable();
        }
    }

    private void stopLocationUpdates() {
        if (updatesRequested && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this)
                    .setResultCallback(status -> updatesRequested = false);
        }
    }

    @Override
    public void onResult(LocationSettingsResult a) {
        handleSettingsResult(a);
    }

    @Override
    public void start() {
        // A missing permission is reported before any connection attempt. A connection already in
        // progress is left to finish and reach onConnected.
        if (hasPermission()) {
            if (apiClient.isConnected()) {
                checkLocationSettings();
            } else if (!apiClient.isConnecting()) {
                apiClient.connect();
            }
        } else {
            callback.onLocationUnavailable();
        }
    }

    @Override
    public void stop() {
        stopLocationUpdates();
        if (apiClient.isConnected()) {
            // Updates are removed before disconnecting, because removal only runs on a connected
            // client.
            apiClient.disconnect();
        }
    }

    private void checkLocationSettings() {
        LocationServices.SettingsApi
            .checkLocationSettings(apiClient, settingsRequest)
            .setResultCallback(this);
    }

    private String reverseGeocode(Location location) {
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = null;

        try {
            // A null location skips the geocoder. I/O and argument failures return an empty
            // string, while finding no address returns null, so callers can get either kind of
            // empty result.
            addresses = location != null ? geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1) : null;
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            // Lines are joined with CRLF, with none after the last line. An address with no lines
            // has a maximum index of -1 and gives an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); ++i) {
                sb.append(address.getAddressLine(i));
                if (i < address.getMaxAddressLineIndex()) {
                    sb.append("\r\n");
                }
            }

            return sb.toString();
        }
        return null;
    }

    private String formatCoordinates(Location location) {
        if (location == null) {
            return null;
        }
        // Uses six decimals and a space separator in the default locale, so a comma-decimal locale
        // gives for example "1,500000 2,250000".
        return String.format(Locale.getDefault(),"%.6f %.6f", location.getLatitude(), location.getLongitude());
    }


    @Override
    public void onConnected(Bundle arg) {
        // The cached last known position is taken only while no location has been stored yet.
        if (lastLocation == null) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int arg) {}

    @Override
    public void onConnectionFailed(ConnectionResult arg) {}

    public void handleSettingsResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // On RESOLUTION_REQUIRED the system dialog is shown through the activity, and its answer
        // goes to that activity's onActivityResult with request code 4242, not to this class.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                requestLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(activity, 4242);
                } catch (IntentSender.SendIntentException e) {
                }
                break;
            default:
                callback.onLocationUnavailable();
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // The address passed along may be null or empty when geocoding finds nothing or fails.
        callback.onLocationResult(formatCoordinates(location), reverseGeocode(location));
    }

    private boolean hasPermission() {
        return PermissionUtils.hasLocationPermission(activity);
    }
}
