package com.android.voicemail;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.VoicemailContract;

/**
 * Stand-in for the platform's voicemail library (com.android.voicemail), which no registry
 * serves: the two calls the app makes, done against the platform's VoicemailContract.
 */
public final class VoicemailClient {

    private VoicemailClient() {
    }

    /**
     * The app may now read voicemails (first use granted its permissions): asks every voicemail
     * source to sync its messages into the platform's voicemail table.
     */
    public static void onPermissionsGranted(Context context) {
        Intent intent = new Intent(VoicemailContract.ACTION_SYNC_VOICEMAIL);
        context.sendBroadcast(intent);
    }

    /**
     * Whether the platform keeps visual voicemail itself (voicemail sources and their status in
     * VoicemailContract, visual voicemail in TelephonyManager): Android 8.0 and later.
     */
    public static boolean isVisualVoicemailSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
