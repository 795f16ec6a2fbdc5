package com.orange.phone.util;

import android.content.Context;

import com.orange.labs.dialler.R;
import com.orange.phone.settings.UserSettingsManager;

import java.util.Arrays;

/**
 * State of the operator's visual voicemail app, as the voicemail tab needs it.
 */
public final class VoicemailUtils {

    private VoicemailUtils() {
    }

    /** The app's package is the one its store page opens (R.string.orange_vvm_app_id). */
    public static boolean isOrangeVvmAppInstalled(Context context) {
        return DeviceUtil.isPackageInstalled(context, context.getString(R.string.orange_vvm_app_id));
    }

    /** Devices (Build.DEVICE) listed in R.array.vvm_excluded_devices can't run the app. */
    public static boolean isExcludedDevice(Context context, String device) {
        return Arrays.asList(context.getResources().getStringArray(R.array.vvm_excluded_devices)).contains(device);
    }

    /**
     * True while no voicemail source has reported a configured state: the last voicemail status
     * load that the call log saved holds no active source.
     */
    public static boolean isNotConfigured() {
        UserSettingsManager settings = UserSettingsManager.getInstance();
        return settings == null || settings.getVoicemailsDisplayed().isEmpty();
    }
}
