/*
 * Keeps a single status-bar notification that counts the calls blocked since the user last opened
 * or reset it. Each blocked call raises a shared counter and reposts the notification under a
 * fixed tag and id, so it replaces the previous one. Tapping or dismissing it goes through
 * CallLogNotificationsService, and openBlockedCalls or resetCount set the counter back to zero.
 * One lazily created instance holds the application context.
 */
package com.orange.phone.blocking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.calllog.CallLogNotificationsService;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.util.DeviceUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BlockedCallNotifier {

    private Context context;

    private NotificationManager notificationManager;

    /**
     * Number of blocked calls shown in the title; it lives only in memory, so it starts again at
     * zero with a new process.
     */
    private int blockedCount = 0;

    private static BlockedCallNotifier instance;

    private BlockedCallNotifier(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The first caller's context is reduced to its application context; contexts passed on later
     * calls are ignored.
     */
    public static BlockedCallNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new BlockedCallNotifier(context);
        }
        return instance;
    }

    private PendingIntent createOpenIntent(String sphereName) {
        Intent intent = new Intent(context, CallLogNotificationsService.class);
        intent.setAction("com.orange.labs.dialler.calllog.OPEN_BLOCKED_CALL_NOTIFICATION");
        intent.putExtra("LAST_BLOCKED_CALL_SPHERE", sphereName);
        // FLAG_UPDATE_CURRENT replaces the extra in an existing pending intent, so a tap opens the
        // sphere of the latest blocked call.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void openBlockedCalls(String sphereName) {
        // Opens the tab at index 1 for the given sphere, then clears the counter so the next
        // blocked call starts a fresh count of 1.
        Intent notificationIntent = DialtactsActivity.createShowTabIntent(context, 1, sphereName);
        context.startActivity(notificationIntent);

        blockedCount = 0;
    }

    private PendingIntent createDismissIntent() {
        Intent intent = new Intent(context, CallLogNotificationsService.class);
        intent.setAction("com.orange.labs.dialler.calllog.DISMISS_BLOCKED_CALL_NOTIFICATION");
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Example: after three blocked calls without a reset, the title uses the plural form for 3,
     * and the tint is taken from the sphere of the third call.
     */
    public void showBlockedNotification(String sphereName) {
        this.blockedCount++;

        Context themedContext = new ThemedContextWrapper(context, SphereManager.getInstance().getSphereByName(sphereName).getTint());
        final Notification.Builder builder = new Notification.Builder(themedContext)
                .setSmallIcon(R.mipmap.ic_status_blocked)
                .setColor(themedContext.getColor(R.color.cbrand_02))
                .setContentTitle(themedContext.getResources().getQuantityString(R.plurals.notification_blockedCall_title, blockedCount, blockedCount))
                .setContentText(themedContext.getResources().getQuantityText(R.plurals.notification_blockedCall_tapToView, blockedCount))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(createOpenIntent(sphereName))
                .setDeleteIntent(createDismissIntent());
        if (DeviceUtil.isHuawei()) {
            builder.setGroup("blockedGroup");
        }
        // Notification channels exist only from Android O, where a notification without a channel
        // is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannelBuilder.DialerChannel.DEFAULT.getId());
        }

        Notification notification = builder.build();
        ShortcutBadger.applyNotification(context, notification, 0);
        // Using the same tag and id on every call replaces the earlier notification instead of
        // stacking new ones.
        notificationManager.notify("BlockedCallNotifier", 1, notification);
    }

    public void resetCount() {
        this.blockedCount = 0;
    }
}
