/*
 * Supplies the device location either through a callback (requestLocationAsync) or by blocking
 * (getLocation). With Google Play Services it reads the fused client's last location through a
 * chain of task listeners; without them it tries the LocationManager's GPS and then network
 * last-known fixes. Fixes older than two hours are discarded, and when nothing usable is found the
 * result falls back to lastLocation, which LocationStore persists across restarts. isLocationValid
 * lets callers skip a fix too close to the saved one in both space and time.
 */
package com.dorbevex.android.internal.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.PlayServicesChecker;
import com.dorbevex.android.internal.support.TimeUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationProvider {

    /**
     * 3600 seconds, one hour: the time part of the isLocationValid closeness test.
     */
    static final long minLocationIntervalMs = TimeUnit.SECONDS.toMillis(3600);
    static final DebugLogger logger = new DebugLogger(LocationProvider.class);
    private final Context context;
    private final boolean locationEnabled;
    private final LocationManager locationManager;
    private final LocationStore store;
    /**
     * Loaded from LocationStore at construction and replaced by saveLocation;
     * FallbackLocationListener reads it directly as the fallback.
     */
    @Nullable
    Location lastLocation;
    private final FusedLocationProviderClient fusedLocationClient;

    public LocationProvider(Context context, boolean locationEnabled) {
        this(context, locationEnabled, new LocationStore(context));
    }

    /**
     * Blocks the calling thread until the fused task reports through the latch listener. Task
     * listeners added without an executor run on the main thread, so this must be called off the
     * main thread. An interrupt yields null, which getLocation turns into lastLocation.
     */
    @Nullable
    private Location requestFreshLocation() {
        final Location[] locations = new Location[] { null };
        final CountDownLatch latch = new CountDownLatch(1);
        fetchLocation(new LocationLatchListener(this, locations, latch));

        try {
            latch.await();
        } catch (InterruptedException ex) {
            logger.error(ex.toString());
            locations[0] = null;
        }

        return locations[0];
    }

    @SuppressLint("MissingPermission")
    @Nullable
    Location getLastKnownLocation() {
        // GPS is tried before network; each fix must also be under two hours old, otherwise null
        // is returned.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null && isLocationRecent(location)) {
            return location;
        }

        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null && isLocationRecent(location)) {
            return location;
        }

        return null;
    }

    /**
     * Package-private so a LocationStore can be supplied; the public constructor creates one from
     * the context.
     */
    LocationProvider(Context context, boolean locationEnabled, LocationStore store) {
        this.context = context;
        this.locationEnabled = locationEnabled;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.store = store;
        lastLocation = store.loadLocation();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationAsync(OnSuccessListener callback) {
        // && binds tighter than ||, so this reads (no fine and no coarse permission) or location
        // disabled, and in this branch the callback is not called. Example: only coarse granted
        // and location enabled goes on to the next test.
        if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
            !hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            !locationEnabled) {
            logger.debug("Location permission is not granted"); // NON-NLS
        } else if (PlayServicesChecker.isPlayServicesAvailable(context)) {
            // Chain: fused task, then ValidLocationListener nulls a stale fix, then
            // FallbackLocationListener swaps null for lastLocation before the caller's callback.
            fetchLocation(new FallbackLocationListener(this, callback));
        } else {
            // Without Play Services the callback runs synchronously on the calling thread.
            Location location = getLastKnownLocation();
            callback.onSuccess(location != null ? location : lastLocation);
        }
    }

    /**
     * The in-memory copy is replaced even when persisting fails; the return value is the commit
     * result.
     */
    public boolean saveLocation(Location location) {
        lastLocation = location;
        boolean locationSaved = store.saveLocation(location);
        if (locationSaved) {
            logger.debug("Location saved in SharedPreferences."); // NON-NLS
        } else {
            logger.debug("Location could not be saved in SharedPreferences."); // NON-NLS
        }
        return locationSaved;
    }

    @SuppressWarnings("MissingPermission")
    private void fetchLocation(OnSuccessListener callback) {

        // getLastLocation returns a cached fix without starting a new location request. Success
        // goes through ValidLocationListener and failure through LocationFailureListener, which
        // passes null, so the callback gets a result either way.
        Task task = fusedLocationClient.getLastLocation();

        task.addOnSuccessListener(new ValidLocationListener(this, callback));
        task.addOnFailureListener(new LocationFailureListener(this, callback));
    }

    /**
     * Get location.
     *
     * @return The last location retrieve
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public Location getLocation() {
        Location location = null;

        // Either permission is enough here; the Play Services path blocks in requestFreshLocation.
        if (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
            hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (PlayServicesChecker.isPlayServicesAvailable(context)) {
                location = requestFreshLocation();
            } else {
                location = getLastKnownLocation();
            }
            if (location == null) {
                location = lastLocation;
            }
        } else {
            logger.debug("Location permission is not granted"); // NON-NLS
        }

        return location;
    }

    /**
     * A fix is rejected only when it is both under 100 m from lastLocation and under an hour
     * newer. Example: 50 m and 30 minutes later is rejected; 50 m two hours later, or 500 m one
     * minute later, is accepted. With no lastLocation every fix is valid; newLocation must not be
     * null.
     */
    public boolean isLocationValid(Location newLocation) {
        boolean locationValid = true;
        float MIN_DISTANCE = 100;


        if (lastLocation != null && (lastLocation.distanceTo(newLocation) < MIN_DISTANCE) &&
            (newLocation.getTime() - lastLocation.getTime() < minLocationIntervalMs)) {
            locationValid = false;
        }

        if (!locationValid) {
            logger.debug("The following location (" + newLocation.getLatitude() + "," +
                         newLocation.getLongitude() + ") is not valid - Too close from last location (" +
                         "Time interval: " +
                         TimeUnit.MILLISECONDS.toSeconds(newLocation.getTime() - lastLocation.getTime()) +
                         " s / Distance interval: " + lastLocation.distanceTo(newLocation) + " m)"); // NON-NLS
        }

        return locationValid;
    }

    static boolean hasPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) ==
               PackageManager.PERMISSION_GRANTED;
    }

    boolean isLocationRecent(Location location) {
        // Two hours, 7,200,000 ms, measured against TimeUtils.currentTimeMillis(); a fix stamped
        // in the future gives a negative age and counts as recent.
        long timeInterval = TimeUnit.HOURS.toMillis(2);
        boolean locationRecent = TimeUtils.currentTimeMillis() - location.getTime() < timeInterval;

        if (!locationRecent) {
            logger.debug("Location is not recent, Acmetrics SDK won't process it."); // NON-NLS
        }

        return locationRecent;
    }

    public Location createLocation(double latitude, double longitude) {
        // Stamped with the current time, so the result passes isLocationRecent for the next two
        // hours.
        Location location = new Location("Acmetrics");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(TimeUtils.currentTimeMillis());

        return location;
    }
}
