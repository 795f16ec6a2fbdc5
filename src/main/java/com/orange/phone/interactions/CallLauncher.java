/*
 * Holds the two ways a chooser places a call, picked by overload: the companion plugin's in-call
 * sheet, or the dialer's own outgoing call path with a callback for the result.
 */
package com.orange.phone.interactions;

import android.app.Activity;

import com.orange.companion.CompanionPlugin;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.CallCallback;
import com.orange.phone.util.InitiateCallUtil;

/**
 * Places the call to the number picked in a chooser: through the companion plugin when one is
 * given, else as an outgoing call on the current sphere's accounts.
 */
final class CallLauncher {
    private CallLauncher() {
    }

    static void placeCall(Activity activity, String number, CompanionPlugin companionConfig) {
        companionConfig.launchInCallSheet(activity, number);
    }

    static void placeCall(Activity activity, String number, CallCallback callback) {
        // The accounts come from the sphere that is current at the moment of the call.
        InitiateCallUtil.placeCallFromDialer(activity, number, false,
                SphereManager.getInstance().getCurrentSphere().getAccounts(), callback);
    }
}
