/*
 * Builds a plain-text report of the SDK's setup, one "name : OK|MISSING" line per check, along
 * with environment and device id values. logSetupReport takes the key and environment from the
 * given configuration. showIntegrationCheck reads them from stored Configuration and the NorleNor
 * entry point and shows them in a dialog. Each report queries the PackageManager and system
 * services anew, so it reflects the installed manifest and current user settings.
 */
package com.dorbevex.android.internal.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.activities.DeviceIdActivity;
import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.activities.InAppTemplateActivity;
import com.dorbevex.android.internal.activities.InAppUrlActivity;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.norlenor.NorleNor;

/**
 * Checks how the SDK is set up in the app (key, components and permissions in the manifest) and
 * reports it: in the log at start, in a dialog on demand. Debug mode writes the start report as a
 * warning, so it shows without verbose logging.
 */
public final class IntegrationChecker {

    private static final DebugLogger logger = new DebugLogger(IntegrationChecker.class);

    /**
     * False until setDebugMode is called, so the start report is a debug message and shows only in
     * verbose mode.
     */
    private static boolean debugMode;

    private IntegrationChecker() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void logSetupReport(Context context, NorleNor.Configuration configuration) {
        String report = buildReport(context, configuration.getApiKey(), configuration.getEnvironment());
        if (debugMode) {
            logger.warning(report);
        } else {
            logger.debug(report);
        }
    }

    /**
     * Shows a dialog, so it must be called on the activity's UI thread while the activity is
     * alive.
     */
    public static void showIntegrationCheck(Activity activity) {
        String report = buildReport(activity, Configuration.getApiKey(), NorleNor.getEnvironment());
        new AlertDialog.Builder(activity)
                .setTitle("NorleNor SDK " + NorleNor.getSDKVersion())
                .setMessage(report)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    static String buildReport(Context context, String apiKey, String environment) {
        StringBuilder report = new StringBuilder("NorleNor SDK setup\n");
        // A key of only spaces, for example "  ", trims to length 0 and is reported MISSING.
        report.append(line("Api key set", apiKey != null && apiKey.trim().length() > 0));
        report.append("Environment : ").append(environment).append('\n');
        // Written as it is, so an unset id shows as "null".
        report.append("Device id : ").append(Configuration.getDeviceId()).append('\n');
        report.append(line("Registered for push notifications", Configuration.isRegisteredForPushNotifications()));
        report.append(line("Notifications allowed", NotificationPermissionChecker.hasNotificationPermission(context)));
        report.append(line("Google Play services", PlayServicesChecker.isPlayServicesAvailable(context)));
        // For the app's own package this is granted when the manifest declares the permission,
        // because INTERNET and ACCESS_NETWORK_STATE are granted at install.
        report.append(line("Permission INTERNET", hasPermission(context, Manifest.permission.INTERNET)));
        report.append(line("Permission ACCESS_NETWORK_STATE", hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)));
        // The flag picks the receiver lookup, because receivers and activities are looked up
        // through separate PackageManager calls.
        report.append(line("Receiver FaSdkReceiver", hasComponent(context, FaSdkReceiver.class, true)));
        report.append(line("Activity DialogActivity", hasComponent(context, DialogActivity.class, false)));
        report.append(line("Activity InAppUrlActivity", hasComponent(context, InAppUrlActivity.class, false)));
        report.append(line("Activity InAppTemplateActivity", hasComponent(context, InAppTemplateActivity.class, false)));
        report.append(line("Activity DeviceIdActivity", hasComponent(context, DeviceIdActivity.class, false)));
        return report.toString();
    }

    private static String line(String what, boolean ok) {
        // For example, line("Api key set", true) gives "Api key set : OK" and a newline.
        return what + " : " + (ok ? "OK" : "MISSING") + '\n';
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Being present means declared in the merged manifest; whether the component is enabled is not
     * checked.
     */
    private static boolean hasComponent(Context context, Class<?> component, boolean receiver) {
        ComponentName name = new ComponentName(context, component);
        try {
            if (receiver) {
                context.getPackageManager().getReceiverInfo(name, 0);
            } else {
                context.getPackageManager().getActivityInfo(name, 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the component is not declared in the manifest.
            return false;
        }
    }
}
