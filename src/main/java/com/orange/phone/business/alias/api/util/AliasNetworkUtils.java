/*
 * A single stateless check that reads the active network from ConnectivityManager.
 */
package com.orange.phone.business.alias.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network checks of the alias web service client.
 */
public final class AliasNetworkUtils {

    private AliasNetworkUtils() {
    }

    /**
     * True on a 2G mobile connection, where requests get a longer timeout.
     */
    public static boolean isSlowNetwork(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a non-mobile one such as Wi-Fi all
        // count as not slow.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Only the GPRS, EDGE, CDMA, 1xRTT and iDEN subtypes count. 3G, 4G and unknown subtypes
        // fall through to default.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }
}
