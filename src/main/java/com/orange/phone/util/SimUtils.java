/*
 * Reads SIM subscription data through SubscriptionManager and TelephonyManager, which are only
 * obtained when READ_PHONE_STATE is granted. Active subscriptions come back sorted by slot, the
 * default subscription is slot 0 or else slot 1, and the ICCID depends on the platform version.
 * Also reports airplane mode from system settings.
 */
package com.orange.phone.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.orange.phone.calllog.CallLogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SimUtils {

    /**
     * Returns null when the permission is missing, the exception being swallowed, and when the
     * list is null or empty; otherwise the returned list itself is sorted in place.
     */
    public static List<SubscriptionInfo> getActiveSubscriptionsSorted(Context context) {
        try {
            List<SubscriptionInfo> subInfos = getActiveSubscriptionInfoList(context);

            if ((subInfos != null) && (!subInfos.isEmpty())) {
                Collections.sort(subInfos, slotComparator);

                return subInfos;
            }
        } catch (SubscriptionManagerException e) {
            // Nothing to do...
        }
        return null;
    }

    public static String getDefaultIccId(Context context) {
        SubscriptionInfo info = getDefaultSubscriptionInfo(context);
        // Null when neither slot 0 nor slot 1 has a subscription.
        return info == null ? null : getIccId(context, info);
    }

    public static SubscriptionInfo getDefaultSubscriptionInfo(Context context) {
        SubscriptionInfo info = CallLogUtils.getSubscriptionForSlot(context, 0);
        return info != null ? info : CallLogUtils.getSubscriptionForSlot(context, 1);
    }

    private static SubscriptionManager getSubscriptionManager(Context context) {
        // Only get the service if the READ_PHONE_STATE permission is granted.
        if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    static TelephonyManager getTelephonyManager(Context context) {
        // Only get the service if the READ_PHONE_STATE permission is granted.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, meaning airplane mode is off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static TelephonyManager getSubscriptionTelephonyManager(Context context, int subscriptionId) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return null;
        }
        // Before Android N the shared manager is returned unchanged, so it is not bound to the
        // given subscription.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? tm.createForSubscriptionId(subscriptionId) : tm;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"}) // Permission is checked in getTelephonyManager
    public static String getIccId(Context context, @NonNull SubscriptionInfo sub) {
        if (DeviceUtil.isAndroid11OrNewer()) {
            // On Android 11 and newer, the iccid is the id of the phone account handle of the slot.
            PhoneAccountHandle phoneAccountHandle = CallLogUtils.getHandleForSlot(context, sub.getSimSlotIndex());

            return phoneAccountHandle == null ? null : phoneAccountHandle.getId();
        }
        String iccid = sub.getIccId();
        // When the iccid is missing or malformed, use the sim serial number
        // instead when available (Android < Q)
        if ((iccid == null || !iccid.matches("\\d{19,20}[fF]?")) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager tm = SimUtils.getSubscriptionTelephonyManager(context, sub.getSubscriptionId());
            if (tm != null) {
                return tm.getSimSerialNumber();
            }
        }

        return iccid;
    }

    @SuppressLint("MissingPermission")
    public static List<SubscriptionInfo> getActiveSubscriptionInfoList(Context context) throws SubscriptionManagerException {
        SubscriptionManager subscriptionManager = getSubscriptionManager(context);
        if (subscriptionManager == null) {
            throw new SubscriptionManagerException("Cannot use Subscription Manager");
        }
        return subscriptionManager.getActiveSubscriptionInfoList();
    }

    /**
     * Sorts by ascending slot index: slots 1 and 0 compare as 1 - 0 = 1, so slot 0 comes first.
     */
    private static Comparator<SubscriptionInfo> slotComparator = (subInfo1, subInfo2) -> subInfo1.getSimSlotIndex() - subInfo2.getSimSlotIndex();

}
