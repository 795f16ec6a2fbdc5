/*
 * Tells whether Google Play services on the device are usable by this app as installed.
 */
package com.dorbevex.android.internal.support;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Whether Google Play services can be used on this device (location and push need them).
 */
public final class PlayServicesChecker {

    private PlayServicesChecker() {
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Any other result, such as missing, disabled or needing an update, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
