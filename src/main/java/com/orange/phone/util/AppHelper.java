/*
 * Answers app-wide questions from system state: which contacts directory a contact URI points to,
 * whether the app may draw over other apps, whether the system has a call settings screen, and
 * which version and device strings the support mail quotes. Every method is static and keeps no
 * state. Opening the store page is handed to AppStoreHelper, and asking for the overlay grant is
 * handed to PermissionUtils; those helpers start the system screens.
 */
package com.orange.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;

/**
 * App-wide checks: contact directories, the store listing of the app, the overlay permission and
 * what the about screen shows of the installed build.
 */
public class AppHelper {

    /**
     * Request code handed along with the overlay settings request; it has to differ from the
     * activity's other request codes so that its result can be told apart.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 10039;

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private static long getDirectoryId(Uri uri) {
        // The directory query parameter of the contact URI is read here. A null URI, a URI without
        // the parameter, or a value that is not a number, such as "abc", all fall back to the
        // default directory, while "directory=5" gives 5.
        String directory = uri == null ? null : uri.getQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY);
        if (directory == null) {
            return ContactsContract.Directory.DEFAULT;
        }
        try {
            return Long.parseLong(directory);
        } catch (NumberFormatException e) {
            return ContactsContract.Directory.DEFAULT;
        }
    }

    /** The contact comes from a directory other than the phone's own contacts. */
    public static boolean hasNonZeroDirectory(Uri contactUri) {
        return getDirectoryId(contactUri) != ContactsContract.Directory.DEFAULT;
    }

    /** The contact comes from a remote directory that is not hidden from the user. */
    public static boolean isEnabledDirectoryUri(Context context, Uri contactUri) {
        long directoryId = getDirectoryId(contactUri);
        // The hidden local directories are left out along with the default one, so only
        // directories the user can see count; an id of 0 or LOCAL_INVISIBLE gives false.
        return directoryId != ContactsContract.Directory.DEFAULT
                && directoryId != ContactsContract.Directory.LOCAL_INVISIBLE
                && directoryId != ContactsContract.Directory.ENTERPRISE_LOCAL_INVISIBLE;
    }

    /** Contacts of the work profile get ids from a base of their own. */
    public static boolean isEnterpriseDirectoryId(long contactId) {
        return ContactsContract.Contacts.isEnterpriseContactId(contactId);
    }

    public static boolean isExternalContactId(long contactId) {
        return isEnterpriseDirectoryId(contactId);
    }

    /** The app is not the default phone app, so the user is invited to make it so. */
    public static boolean isNotDefaultDialer(Context context) {
        return !NetworkUtils.isDefaultDialer(context);
    }

    /**
     * True when the app may already draw over other apps; otherwise the system screen that grants
     * it opens, and the answer comes back to the activity's onActivityResult.
     */
    public static boolean requestOverlayPermission(Activity activity) {
        // When the grant is already there, no settings screen opens and the caller can go on at
        // once.
        if (Settings.canDrawOverlays(activity)) {
            return true;
        }
        // The system screen opens here, and the false result tells the caller to wait for its
        // answer instead of drawing the overlay now.
        PermissionUtils.requestOverlayPermission(activity, OVERLAY_PERMISSION_REQUEST_CODE);
        return false;
    }

    /** Opens the app's page in the store app, or in the browser when no store app is there. */
    public static void openStoreListing(Context context) {
        AppStoreHelper.openAppPage(context, context.getPackageName());
    }

    public static void openStore(Context context) {
        openStoreListing(context);
    }

    public static boolean hasCallSettingsIntent(Context context) {
        // True only when some activity on the device answers the call settings action, so starting
        // that action will not fail for want of a handler.
        return new Intent(TelecomManager.ACTION_SHOW_CALL_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    /** The version code of the installed build. */
    public static String getVersionDetail(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version code becomes a plain decimal string, so 1234 gives "1234"; when the
            // package cannot be found, the caller gets an empty string rather than an exception.
            return String.valueOf(info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The Android release and the device the app runs on. */
    public static String getBuildDetail(Context context) {
        // Gives "Android <release> (<model>)", which the support mail body quotes alongside the
        // version code.
        return "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }
}
