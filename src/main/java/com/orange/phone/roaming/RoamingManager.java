/*
 * Decides whether to show the roaming warning banner. It stores, in its own preferences, whether
 * the user closed the banner and whether the device was roaming at the last check. One instance
 * bound to the application context is shared. Each shouldShowWarning call recomputes roaming,
 * saves it, and reopens the banner once roaming ends, so a dismissal lasts for one roaming period.
 */
package com.orange.phone.roaming;

import android.Manifest;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SimOperatorUtils;

public class RoamingManager extends PreferenceStore {
    private static RoamingManager instance;
    private boolean wasInRoaming;
    private boolean bannerClosed;

    /**
     * Loads both flags from preferences, defaulting to false on first use.
     */
    private RoamingManager(Context context) {
        super(context);

        bannerClosed = readBoolean("BannerHasBeenClosed", false);
        wasInRoaming = readBoolean("WasInRoaming", false);
    }

    private void setWasInRoaming(boolean wasInRoaming) {
        writeBoolean("WasInRoaming", wasInRoaming);
        this.wasInRoaming = wasInRoaming;
    }

    public static RoamingManager getInstance(Context context) {
        if (instance == null) {
            instance = new RoamingManager(context.getApplicationContext());
        }
        return instance;
    }


    @Override
    protected String getPrefsName() {
        return "RoamingManager";
    }

    /**
     * @return true if the default data subscription is roaming and the roaming banner has not been closed
     */
    public boolean shouldShowWarning(Context context) {
        // Stays false unless every check passes: the device is connected and roaming, a
        // SubscriptionManager exists, the phone-state permission is granted, and there is a valid
        // default data subscription with active subscription info.
        boolean inRoaming = false;

        if (NetworkUtils.isNetworkConnected(context) && NetworkUtils.isRoaming(context)) {
            SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
            if (sm != null) {
                if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    final int dataSubId = DeviceUtil.getDefaultDataSubId(sm);
                    if (dataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        SubscriptionInfo info = sm.getActiveSubscriptionInfo(dataSubId);
                        if (info != null) {
                            inRoaming = SimOperatorUtils.isRoamingSubscription(context, info);
                        }
                    }
                }
            }
        }

        // Example: the user closes the banner while roaming, and a later call finds no roaming.
        // wasInRoaming is true and inRoaming is false, so the dismissal is cleared and the banner
        // shows again the next time the device roams.
        if (wasInRoaming && !inRoaming) {
            setWarningDismissed(false);
        }
        setWasInRoaming(inRoaming);
        return !bannerClosed && inRoaming;
    }

    public void setWarningDismissed(boolean bannerClosed) {
        writeBoolean("BannerHasBeenClosed", bannerClosed);
        this.bannerClosed = bannerClosed;
    }
}
