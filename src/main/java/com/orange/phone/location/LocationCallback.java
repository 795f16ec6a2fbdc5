/*
 * Receives each location as coordinates and address text, or its unavailability.
 */
package com.orange.phone.location;

public interface LocationCallback {
    void onLocationResult(String coordinates, String address);
    void onLocationUnavailable();
}
