/*
 * Persists one Location in private SharedPreferences as provider, latitude, longitude and time.
 * Doubles are stored as their raw long bits, because SharedPreferences has no double type and the
 * bits restore the exact value.
 */
package com.dorbevex.android.internal.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

final class LocationStore {

    private final SharedPreferences preferences;

    LocationStore(Context context) {
        preferences = getPreferences(context);
    }

    SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("norlenor.preferences.falocationmanager", Context.MODE_PRIVATE); // NON-NLS
    }

    /**
     * lastLocation must not be null. A null provider makes putString remove the provider key, so
     * loadLocation would then return null.
     */
    boolean saveLocation(Location lastLocation) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("provider", lastLocation.getProvider());
        editor.putLong("latitude", Double.doubleToRawLongBits(lastLocation.getLatitude()));
        editor.putLong("longitude", Double.doubleToRawLongBits(lastLocation.getLongitude()));
        editor.putLong("time", lastLocation.getTime());
        return editor.commit();
    }

    /**
     * The provider key alone decides whether a location exists; when it is missing null is
     * returned and the zero defaults for the other keys go unused.
     */
    Location loadLocation() {
        String providerName = preferences.getString("provider", null);
        double latitude = Double.longBitsToDouble(preferences.getLong("latitude",
                                                                      Double.doubleToLongBits(0)));
        double longitude = Double.longBitsToDouble(preferences.getLong("longitude",
                                                                       Double.doubleToLongBits(0)));
        long time = preferences.getLong("time", 0);

        Location location = null;
        if (providerName != null) {
            location = new Location(providerName);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(time);
        }
        return location;
    }
}
