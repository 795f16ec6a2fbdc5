/*
 * Wraps Context.checkSelfPermission in checks for single permissions and for groups, opens the
 * overlay settings screen, and reads the result of a permission request to tell whether the system
 * dialog can still be shown. The group arrays are visible within the package and are fed to
 * hasAll, which requires every member. Many public methods are aliases that call another check and
 * return its answer unchanged.
 */
package com.orange.phone.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.orange.phone.settings.DialerPreferences;

/**
 * Runtime permission checks. Each group lists the permissions that the first-use flow asks for
 * together, so a group counts as granted only when all of its permissions are.
 */
public class PermissionUtils {

    /**
     * All four must be granted. READ_CALL_LOG and WRITE_CALL_LOG also make up
     * CALL_LOG_PERMISSIONS, so holding this group implies holding that one.
     */
    static final String[] CALL_PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE
    };

    static final String[] CONTACT_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    static final String[] CALL_LOG_PERMISSIONS = {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    /**
     * hasLocationPermission needs both fine and coarse location; coarse location alone gives
     * false.
     */
    static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static boolean hasPermission(Context context, String permission) {
        // Only PERMISSION_GRANTED counts, so a denied permission and one missing from the manifest
        // both give false.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    static boolean hasAll(Context context, String... permissions) {
        // Stops at the first missing permission; an empty list gives true because the loop never
        // runs.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCallPermissions(Context context) {
        return hasAll(context, CALL_PERMISSIONS);
    }

    public static boolean hasContactPermissions(Context context) {
        return hasAll(context, CONTACT_PERMISSIONS);
    }

    public static boolean hasContactsPermissions(Context context) {
        return hasContactPermissions(context);
    }

    /** Reading is enough for the lists and look-ups that call this. */
    public static boolean hasContactsPermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean canReadContacts(Context context) {
        return hasContactsPermission(context);
    }

    /** The permissions without which the app sends the user back to the first-use screens. */
    public static boolean hasRequiredPermissions(Context context) {
        // Six permissions in all, the four call ones and the two contact ones; missing any one of
        // them gives false.
        return hasCallPermissions(context) && hasContactPermissions(context);
    }

    public static boolean hasPermissions(Context context) {
        return hasRequiredPermissions(context);
    }

    public static boolean hasCallLogPermissions(Context context) {
        return hasAll(context, CALL_LOG_PERMISSIONS);
    }

    public static boolean hasCallLogPermission(Context context) {
        // Only READ_CALL_LOG is checked here, so this can be true while hasCallLogPermissions is
        // false for want of WRITE_CALL_LOG.
        return hasPermission(context, Manifest.permission.READ_CALL_LOG);
    }

    public static boolean hasReadCallLogPermission(Context context) {
        return hasCallLogPermission(context);
    }

    public static boolean hasPhonePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasPhonePermissions(Context context) {
        return hasPhonePermission(context);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPhonePermission(context);
    }

    public static boolean hasCallPhonePermission(Context context) {
        return hasPermission(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasSmsPermission(Context context) {
        return hasPermission(context, Manifest.permission.SEND_SMS);
    }

    public static boolean hasLocationPermission(Context context) {
        return hasAll(context, LOCATION_PERMISSIONS);
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasStoragePermissions(Context context) {
        // Both reading and writing storage must be granted, unlike hasStoragePermission, which
        // looks at reading alone.
        return hasAll(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A ringtone picked from the device's files must be readable before it is set. */
    public static boolean hasRingtonePermission(Context context) {
        return hasStoragePermission(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return canDrawOverlays(context);
    }

    /** Opens the system screen where the user lets this app draw over other apps. */
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        // The package URI points the settings screen at this app, so the user sees this app's own
        // toggle rather than a list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        ActivityHelper.startActivitySafe(activity, intent, requestCode);
    }

    /** The first-use screens have been completed: the stored flag is true while they are to be shown. */
    public static boolean isSetupComplete(Context context) {
        // init runs before getInstance so that the preferences are set up for this context before
        // they are read.
        DialerPreferences.init(context);
        return !DialerPreferences.getInstance().isFirstUseDone();
    }

    /**
     * True when a permission of the request was refused with "don't ask again": the system will
     * not show its dialog any more, so only the app settings screen can grant it.
     */
    public static boolean isPermanentlyDenied(Activity activity, String[] permissions, int[] grantResults) {
        // Walks both arrays in step and stops at the shorter one, so arrays of different lengths
        // never index past an end; an empty request gives false.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // A refused permission with no rationale to show is taken as "don't ask again", and
            // the first such permission is enough: results [granted, denied] with no rationale for
            // the second give true.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldOpenPermissionSettings(Activity activity, String[] permissions, int[] grantResults) {
        return isPermanentlyDenied(activity, permissions, grantResults);
    }

    public static boolean shouldShowSettingsPopup(Activity activity, String[] permissions, int[] grantResults) {
        return isPermanentlyDenied(activity, permissions, grantResults);
    }
}
