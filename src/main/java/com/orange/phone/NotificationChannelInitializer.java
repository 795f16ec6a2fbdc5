/*
 * Registers the app's notification channels with the system, one per listed DialerChannel entry,
 * each built from the given context. Eight channels are created one after another, covering
 * incoming, ongoing and missed calls, voicemail, reminders, Do Not Disturb, badge count updates
 * and a default channel. Below Oreo nothing happens, since channels don't exist there.
 */
package com.orange.phone;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannelInitializer {

    static void createNotificationChannels(Context context) {
        // Re-creating a channel whose id already exists keeps the user's changes to it, so this
        // can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // When no notification service is returned, no channel is created and no error is
            // raised.
            if (notificationManager != null) {
                // Each call registers one independent channel, so the order of these calls doesn't
                // matter.
                notificationManager.createNotificationChannel(
                        NotificationChannelBuilder.DialerChannel.INCOMING_CALL
                                .createChannel(context));
                notificationManager.createNotificationChannel(
                        NotificationChannelBuilder.DialerChannel.ONGOING_CALL
                                .createChannel(context));
                notificationManager.createNotificationChannel(
                        NotificationChannelBuilder.DialerChannel.MISSED_CALL
                                .createChannel(context));
                notificationManager.createNotificationChannel(
                        NotificationChannelBuilder.DialerChannel.VOICEMAIL
                                .createChannel(context));
                notificationManager.createNotificationChannel(
                        NotificationChannelBuilder.DialerChannel.CALL_REMINDER
                                .createChannel(context));
                notificationManager.createNotificationChannel(
                        NotificationChannelBuilder.DialerChannel.DO_NOT_DISTURB
                                .createChannel(context));
                notificationManager.createNotificationChannel(
                        NotificationChannelBuilder.DialerChannel.BADGE_COUNT_UPDATE
                                .createChannel(context));
                notificationManager.createNotificationChannel(
                        NotificationChannelBuilder.DialerChannel.DEFAULT
                                .createChannel(context));
            }
        }
    }
}
