package com.orange.phone.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.orange.phone.models.ModelList;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Device, OS version, SIM and network queries.
 */
public class DeviceUtil {

    /**
     * @return true if the device is Huawei
     */
    public static boolean isHuawei() {
        // Matches by substring of the lower-cased brand, so any brand containing the word matches.
        return Build.BRAND.toLowerCase().contains("huawei");
    }

    /**
     * @return true if the mobile data is disabled on the device
     */
    public static boolean isMobileDataDisabled(Context context) {
        boolean mobileDataDisabled = false;
        // From Oreo the public TelephonyManager call is used; older versions need the hidden
        // ConnectivityManager method.
        if (isOreoOrNewer()) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                mobileDataDisabled = !telephonyManager.isDataEnabled();
            }
        } else {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    Class connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
                    Method getMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
                    // Needed because the method is hidden; if reflection fails the result stays
                    // false, i.e. data reported as enabled.
                    getMobileDataEnabledMethod.setAccessible(true);
                    mobileDataDisabled = !(Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
                }
            } catch (ReflectiveOperationException e) {
                // Hidden method unavailable: report data as enabled
            }
        }
        return mobileDataDisabled;
    }

    /**
     * @return true if the device is Oppo
     */
    public static boolean isOppo() {
        return Build.BRAND.toLowerCase().contains("oppo");
    }

    /**
     * @return true if the device is Oreo or newer
     */
    private static boolean isOreoOrNewer() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * @return true if the device is Android 10 or newer
     */
    public static boolean isAndroid10OrNewer() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * @return true if the device is Android 11 or newer
     */
    public static boolean isAndroid11OrNewer() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * @return true if the device is Samsung
     */
    public static boolean isSamsung() {
        return Build.BRAND.toLowerCase().contains("samsung");
    }

    /**
     * @return true if the device is Sony
     */
    public static boolean isSony() {
        return Build.BRAND.toLowerCase().contains("sony");
    }

    /**
     * @return true if the dialpad tones must use the system stream: Sony devices do not play
     * them on the DTMF stream
     */
    public static boolean useSystemStreamForDtmf() {
        return isSony();
    }

    /**
     * Helper to put SIM Information in the given Bundle
     */
    @SuppressLint("MissingPermission")
    public static void putSimInfo(Context context, Bundle bundle) {
        // Dual SIM Feature

        boolean isDualSim = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Only exactly two slots counts as dual SIM.
            isDualSim = ((telephonyManager.getPhoneCount() == 2));
        }
        bundle.putBoolean("is_dual_sim", isDualSim);

        // Physical SIM Slot state
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            if (isDualSim) {
                int physicalSimCount = 0;

                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (subscriptionManager != null) {
                    // Counts slots 0 and 1 only, matching the two-slot test above.
                    if (subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0) != null)
                        physicalSimCount++;
                    if (subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1) != null)
                        physicalSimCount++;
                }
                bundle.putInt("physical_sim_count", physicalSimCount);
            }

            // MCC/MNC of each active subscription
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (subscriptionManager != null) {
                List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (subInfoList != null) {
                    for (SubscriptionInfo subInfo : subInfoList) {
                        // Pads a one-digit MNC to two digits: MCC 208 and MNC 1 give "20801".
                        // Three-digit MNCs are kept as they are.
                        String mccMnc = String.valueOf(subInfo.getMcc()) + (subInfo.getMnc() < 10 ? "0" : "") + subInfo.getMnc();

                        // One key per slot, e.g. "mcc_mnc_0"; a later subscription in the same
                        // slot overwrites the earlier one.
                        bundle.putString("mcc_mnc_" + subInfo.getSimSlotIndex(), mccMnc);
                    }
                }
            }
        }
    }

    private static boolean isWifiDisabled(Context context) {
        // Uses the application context for the Wi-Fi service.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reports false when the service is unavailable.
        return wifiManager != null && !wifiManager.isWifiEnabled();
    }

    public static boolean isMobileDataEnabled(Context context) {
        // Returns true in airplane mode, or when both Wi-Fi and mobile data are off.
        return SimUtils.isAirplaneModeOn(context) || ((isWifiDisabled(context) && isMobileDataDisabled(context)));
    }

    /**
     * @return true if Build.MODEL is a member of the model list, false if not
     */
    public static boolean isInModelList(Context context) {
        String[] modelList = context.getResources().getStringArray(ModelList.RESOURCE_ID);
        // Exact, case-sensitive match of the model name.
        return Arrays.asList(modelList).contains(Build.MODEL);
    }

    /**
     * @return true if the device is Nougat or newer
     */
    public static boolean isNougatOrNewer() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static void putLanguage(Context context, Bundle b) {
        Locale locale = Locale.getDefault();
        final String used_language = locale.toString();
        b.putString("used_language", used_language);
    }

    /**
     * Returns -1 without the permission or when the default data subscription is not active.
     */
    public static int getSimSlotIndex(Context context, SubscriptionManager subscriptionManager) {

        int defaultSubId = getDefaultDataSubId(subscriptionManager);

        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // The subscription ID from getDefaultDataSubId may be -1 when lookup failed.
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfo(defaultSubId);
            if (subscriptionInfo != null) {
                return subscriptionInfo.getSimSlotIndex();
            }
        }
        return -1;
    }

    public static int getDefaultDataSubId(SubscriptionManager subscriptionManager) {
        if (DeviceUtil.isNougatOrNewer()) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        } else {
            // Before Nougat, call the hidden getDefaultDataSubId() by reflection
            try {
                Class SubscriptionManagerClass = Class.forName(subscriptionManager.getClass().getName());
                // getMethod finds public methods only, unlike the getDeclaredMethod used for
                // mobile data.
                Method getDefaultDataSubIdMethod = SubscriptionManagerClass.getMethod("getDefaultDataSubId");
                return (int) getDefaultDataSubIdMethod.invoke(subscriptionManager);
            } catch (ReflectiveOperationException e) {
                // -1 marks an unknown subscription.
                return -1;
            }
        }
    }

    public static boolean isPackageInstalled(Context context, final String packageName) {
        boolean found = false;
        try {
            PackageManager pm = context.getPackageManager();
            // Only the thrown exception matters; the returned info is not used.
            pm.getPackageInfo(packageName, 0);
            found = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return found;
    }

    /** The device can place voice calls (a phone, not a data-only tablet). */
    public static boolean isVoiceCapable(Context context) {
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        return telephonyManager != null && telephonyManager.isVoiceCapable();
    }
}
