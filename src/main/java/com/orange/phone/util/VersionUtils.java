package com.orange.phone.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.NotificationChannelBuilder;

/**
 * Provides implementation of utility methods with different implementations depending on the
 * version of the SDK.
 */
public class VersionUtils {

    /**
     * Starts a service.
     *
     * From API level 26, use startForegroundService.
     * Below API level 26 use startService
     *
     * @param context The context to start the service in.
     * @param serviceIntent The service to start.
     */
    @SuppressLint("NewApi")
    public static void startServiceCompat(Context context, Intent serviceIntent) {
        // From API 26 the started service must call startForeground soon after starting, or the
        // system stops the app.
        if (isAtLeastOreo()) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * API level 29 and above
     */
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * API level 26 and above
     */
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * API level 25 and above
     */
    public static boolean isAtLeastNougatMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    /**
     * API level 24 and above
     */
    static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Below API level 24 the system has no call screening, so calls can't be blocked.
     */
    public static boolean isUnsupportedVersion() {
        return !isAtLeastNougat();
    }

    /**
     * API level 23
     */
    public static boolean isMarshmallow() {
        // True on API 23 only, not on later versions.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    /**
     * Creates an ongoing {@link Notification} for a foreground service, opening
     * {@link DialtactsActivity} when tapped.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Notification createForegroundNotification(Context context) {
        // Request code 0 and no update flag: the same PendingIntent is returned on every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,
                DialtactsActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // This Notification.Builder constructor takes a channel id and exists only from API 26,
        // hence the TargetApi annotation.
        return new Notification.Builder(context, NotificationChannelBuilder.DialerChannel.DEFAULT.getId())
            .setColor(context.getColor(R.color.cbrand_02))
            .setSmallIcon(R.mipmap.ic_launch)
            .setContentTitle(context.getString(R.string.foreground_service_notification))
            .setShowWhen(false)
            .setAutoCancel(true)
            .setOngoing(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
            .build();
    }
}
