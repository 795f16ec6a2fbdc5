package common.notification.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.util.ActivityHelper;

/**
 * Whether the user lets the app notify, and the system screens where they change it. The incoming
 * call channel must keep a high importance, or calls would ring without showing on screen.
 */
public final class NotificationPermissionHelper {

    private NotificationPermissionHelper() {
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return manager == null || manager.areNotificationsEnabled();
    }

    public static boolean areNotificationsDisabled(Context context) {
        return !areNotificationsEnabled(context);
    }

    public static boolean isImportanceHighEnough(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager == null ? null
                : manager.getNotificationChannel(NotificationChannelBuilder.DialerChannel.INCOMING_CALL.getId());
        return channel == null || channel.getImportance() >= NotificationManager.IMPORTANCE_HIGH;
    }

    /** The app's notification settings. */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityHelper.startActivitySafe(context, intent);
    }

    /** The settings of the incoming call channel. */
    public static void openChannelSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelBuilder.DialerChannel.INCOMING_CALL.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityHelper.startActivitySafe(context, intent);
    }
}
