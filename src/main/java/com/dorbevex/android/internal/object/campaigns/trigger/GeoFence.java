/*
 * Describes one circular area parsed from JSON by area id, latitude, longitude and radius, and
 * turns it into a Play services Geofence for entry or exit, or into a Location at its center.
 * createGeofence raises a small radius before building and logs the parameters it used.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import android.location.Location;

import com.dorbevex.android.internal.support.DebugLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFence {

    private static final DebugLogger logger = new DebugLogger(GeoFence.class);

    private long id;
    private String areaId;
    private double latitude;
    private double longitude;
    /**
     * Circle radius passed to setCircularRegion, which takes meters; set from JSON and possibly
     * raised by createGeofence.
     */
    private int radius;

    /***
     * Create a Google geofence object for this area, without expiration.
     *
     * @param transition the transition type to monitor
     * @return the built geofence
     */
    public com.google.android.gms.location.Geofence createGeofence(int transition) {
        // Radius is raised to at least 100 meters
        if (radius < 100) {
            // Writes the field itself, so the change persists: after a call with radius 40,
            // getRadius and later geofences report 100.
            radius = 100;
        }

        com.google.android.gms.location.Geofence.Builder builder = new com.google.android.gms.location.Geofence.Builder();

        // The area id becomes the request id, which is how a reported transition for this geofence
        // is tied back to its area.
        builder.setRequestId(areaId);

        // The transition value is passed through unchanged as a bit mask; 1 is enter and 2 is exit
        // in the Geofence constants.
        builder.setTransitionTypes(transition);

        builder.setCircularRegion(latitude, longitude, radius);

        // No expiration
        builder.setExpirationDuration(-1L);

        com.google.android.gms.location.Geofence gf = builder.build();

        StringBuilder logStr = new StringBuilder();
        logStr.append("Creating Geofence with the following requirements :").append("\n");
        logStr.append("Area Id : ").append(areaId).append("\n");
        logStr.append("Transition type : ");
        // Only the plain enter and exit values get names; any other mask, such as 3 for both, is
        // logged as its number.
        switch (transition) {
            case 1:
                logStr.append("Geofence.GEOFENCE_TRANSITION_ENTER").append("\n");
                break;
            case 2:
                logStr.append("Geofence.GEOFENCE_TRANSITION_EXIT").append("\n");
                break;
            default:
                logStr.append(transition).append("\n");
        }
        logStr.append("Latitude : ").append(latitude).append("\n");
        logStr.append("Longitude : ").append(longitude).append("\n");
        logStr.append("Radius : ").append(radius).append("\n");

        logger.debug(logStr.toString());

        return gf;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Only latitude and longitude are set; the provider string is a label, and the radius is not
     * carried over.
     */
    public Location toLocation() {
        Location loc = new Location("CampaignGeofencingArea");

        loc.setLatitude(this.latitude);
        loc.setLongitude(this.longitude);

        return loc;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * The value is discarded; createGeofence builds with no expiration whatever is passed here.
     */
    public void setExpiration(long expiration) {
        // Expiration is not stored
    }

    public static List parseList(JSONArray json) throws JSONException {
        List geoFences = new ArrayList();

        for (int i = 0; i < json.length(); i++) {
            geoFences.add(GeoFence.fromJson(json.getJSONObject(i)));
        }

        return geoFences;
    }

    /**
     * All four fields are required and throw JSONException when missing; getInt truncates a
     * fractional radius, and id is left at 0.
     */
    public static GeoFence fromJson(JSONObject json) throws JSONException {
        GeoFence c = new GeoFence();

        c.setAreaId(json.getString("area_id"));
        c.setLatitude(json.getDouble("latitude"));
        c.setLongitude(json.getDouble("longitude"));
        c.setRadius(json.getInt("radius"));

        return c;
    }

    public String getAreaId() {
        return areaId;
    }
}
