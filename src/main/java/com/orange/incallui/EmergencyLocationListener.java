/*
 * Receives location results for the emergency call card. A found position is shown, with fallback
 * text for any missing part. When location is unavailable, a prompt is offered whose click logs an
 * analytics event and asks for location permissions.
 */
package com.orange.incallui;

import android.os.Bundle;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.location.LocationCallback;

import java.util.ArrayList;
import java.util.List;

// Location callbacks for the emergency call screen.
class EmergencyLocationListener implements LocationCallback {
    final CallCardFragment fragment;

    EmergencyLocationListener(CallCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationResult(String addrGPS, String address) {
        // Each null part is replaced by its own "unknown" string, so a known part still shows when
        // the other is missing.
        fragment.locationView.showLocation((addrGPS != null) ? addrGPS
                        : fragment.getString(R.string.callscreen_location_unknown_gps),
                (address != null) ? address
                        : fragment.getString(R.string.callscreen_location_unknown_address));
    }

    @Override
    public void onLocationUnavailable() {
        // Display the optional link to show my location
        fragment.locationView.setPermissionPrompt(true, v -> {
            // Get the emergency phone number
            String numberEmergency = ((CallScreenPresenter) fragment.getPresenter()).getContactInfo().getDisplayNumber();
            // The number key is added only when the display number is non-empty, and the event is
            // tracked either way.
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(numberEmergency)) {
                bundle.putString("called_emergency_number", numberEmergency);
            }
            Analytics.getInstance().trackEvent(fragment.getContext(), CoreTag.Event.EMERGENCY_NUMBER_DISPLAY_MY_LOCATION, bundle);

            List<String> permissionsToAsk = new ArrayList<>();
            permissionsToAsk.add("android.permission.ACCESS_COARSE_LOCATION");
            permissionsToAsk.add("android.permission.ACCESS_FINE_LOCATION");
            if (!permissionsToAsk.isEmpty()) {
                String[] permissions = new String[permissionsToAsk.size()];
                permissions = permissionsToAsk.toArray(permissions);
                // Results reach the fragment's permission callback with request code 5984.
                fragment.requestPermissions(permissions, 5984);
            }
        });
    }
}
