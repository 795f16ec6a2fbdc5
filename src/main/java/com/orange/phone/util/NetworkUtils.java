/*
 * Answers questions about connectivity and telephony state through platform system services:
 * connection, Wi-Fi, roaming, default-dialer status and Wi-Fi calling. Wi-Fi calling support is
 * read by reflection on a TelephonyManager method outside the public SDK, either for the default
 * manager or for the manager of one SIM slot's subscription. Roaming can be overridden by a test
 * SIM setting. The remaining method combines three user-setting managers into one flag.
 */
package com.orange.phone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.settings.FakeDialerSettings;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.dnd.DoNotDisturbManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NetworkUtils {

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();
        }

        return isConnected;
    }

    public static boolean isDefaultDialer(Context context) {
        TelecomManager systemService = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // The package names are compared case-insensitively; a null default dialer counts as not
        // default.
        return systemService != null && systemService.getDefaultDialerPackage() != null && systemService.getDefaultDialerPackage().equalsIgnoreCase(context.getPackageName());

    }

    @SuppressLint("MissingPermission")
    public static boolean isRoaming(Context context) {

        // When the fake SIM id setting is on, its MCC/MNC comparison replaces the real network
        // state entirely.
        if (FakeDialerSettings.getInstance().isFakeSimIdEnabled()) {
            return FakeDialerSettings.getInstance().isFakeSim1MccMncDifferent();
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isRoaming = false;

        if (cm != null) {

            // From Android P, with an active network, the answer comes only from its capabilities:
            // roaming means NOT_ROAMING is absent, and null capabilities give false without
            // reaching the older check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Network activeNetwork = cm.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                    return networkCapabilities != null && !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                }
            }

            // Otherwise use the global roaming information of the active network info.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isRoaming = activeNetwork != null && activeNetwork.isRoaming();
        }
        return isRoaming;
    }

    public static boolean isWifiCallingEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the device's default TelephonyManager, not one bound to a particular subscription.
        return tm != null && supportsWifiCalling(tm);
    }

    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only the active network's type is checked, not whether it is connected.
            isConnected = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return isConnected;
    }

    /**
     * Looks up the no-argument method by name on TelephonyManager; a missing method, a refused
     * access or an exception inside it all give false.
     */
    private static boolean supportsWifiCalling(TelephonyManager tm) {
        try {
            Method method = TelephonyManager.class.getDeclaredMethod("isWifiCallingAvailable", new Class[0]);
            return ((Boolean) method.invoke(tm, new Object[0])).booleanValue();
        } catch (NoSuchMethodException nsme) {
            return false;
        } catch (InvocationTargetException ite) {
            return false;
        } catch (IllegalAccessException iae) {
            return false;
        }
    }

    /**
     * False when the slot has no subscription; the per-subscription manager is null without
     * READ_PHONE_STATE, which also gives false.
     */
    public static boolean isWifiCallingEnabledForSlot(Context context, int slot) {
        SubscriptionInfo info = CallLogUtils.getSubscriptionForSlot(context, slot);
        if (info == null) {
            return false;
        }

        TelephonyManager tm = SimUtils.getSubscriptionTelephonyManager(context, info.getSubscriptionId());

        return tm != null && supportsWifiCalling(tm);
    }

    /**
     * Whether one of the settings that overlay mode turns off is on (see
     * BlockingDialogs.resetBlockingSettings): do not disturb, the second number, the blocking of
     * outgoing calls to numbers that are not in the contacts.
     */
    public static boolean hasActiveBlockingSettings(Context context) {
        // Evaluation stops at the first active setting, so later managers are not queried.
        return DoNotDisturbManager.getInstance(context).isActivated()
                || AliasManager.getInstance().isAliasEnabledAndSynced()
                || UserSettingsManager.getInstance().isBlockNumbersNotInAddressBookForOutgoingCalls();
    }
}
