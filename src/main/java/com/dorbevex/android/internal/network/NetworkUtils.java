/*
 * Reports connectivity from the active network as reported by ConnectivityManager, treating a
 * missing manager or network the same as an unavailable one.
 */
package com.dorbevex.android.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private static boolean isAvailable(NetworkInfo info) {
        return info != null && info.isAvailable();
    }

    /**
     * Gives "none" without an available active network. Ethernet is reported as "Wifi", and every
     * other connected type is reported as "WWAN".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);

        if (!NetworkUtils.isAvailable(info))
            return "none";

        int type = info.getType();
        if (type != ConnectivityManager.TYPE_WIFI && type != ConnectivityManager.TYPE_ETHERNET)
            return "WWAN";
        else
            return "Wifi";
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isAvailable(NetworkUtils.getActiveNetworkInfo(context));
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (manager != null) ? manager.getActiveNetworkInfo() : null;
    }
}
