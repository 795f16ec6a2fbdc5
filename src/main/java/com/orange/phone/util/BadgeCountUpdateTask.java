/*
 * Sets the launcher badge to the sum of unread missed calls, suggested calls and unread
 * voicemails, and runs off the main thread as an AsyncTask. The badge only changes when the
 * launcher supports badges, the app holds its required permissions and is the default dialer. From
 * Oreo on, a positive count goes with a minimum-priority notification on the badge channel, posted
 * when the app has no active notification. A zero count cancels that notification and clears the
 * badge.
 */
package com.orange.phone.util;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.NotificationChannelBuilder;

import me.leolin.shortcutbadger.ShortcutBadger;

final class BadgeCountUpdateTask extends AsyncTask<Context, Void, Void> {
    /**
     * Fixed id, so that a later zero count can cancel the notification posted here.
     */
    private static final int BADGE_COUNT_NOTIFICATION_ID = 9999;

    /**
     * The lint suppression relies on the hasRequiredPermissions check before any query.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected Void doInBackground(Context... contexts) {
        // Only the first context is used, so execute must be given at least one.
        Context context = contexts[0];

        // Returns early when ShortcutBadger reports no badge support, so no call log or database query is
        // made.
        if(!ShortcutBadger.isBadgeCounterSupported(context)){
            return null;
        }

        // When either check fails, nothing is changed and any earlier badge or notification stays
        // as it was.
        if (PermissionUtils.hasRequiredPermissions(context) &&
                NetworkUtils.isDefaultDialer(context)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int missedCall = com.orange.phone.calllog.CallLogQueryHandler.countUnreadMissedCalls(context);
            int premiumCallNumber = com.orange.phone.database.SuggestedCallsDbHelper.getCallCount(context);
            int newVoiceMail = com.orange.phone.calllog.CallLogQueryHandler.countUnreadVoicemail(context);
            // For example, 2 unread missed calls, 1 suggested call and 0 voicemails give a badge
            // of 3.
            int badgeCount = missedCall + premiumCallNumber + newVoiceMail;

            if (badgeCount > 0) {
                if (VersionUtils.isAtLeastOreo()) {
                    // Returns only this app's notifications, so the badge notification is posted
                    // only when the app shows none of its own.
                    StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                    if (activeNotifications.length == 0) {
                        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN, null).setClass(context, DialtactsActivity.class).setPackage(context.getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelBuilder.DialerChannel.BADGE_COUNT_UPDATE.getId()).setSmallIcon(R.drawable.icn_anonymous_white).setContentTitle(context.getString(R.string.app_alternative_name)).setContentText(context.getString(R.string.missed_call_count_update_notification_text)).setContentIntent(pi).setPriority(NotificationCompat.PRIORITY_MIN);
                        // Reposting under the same id replaces an earlier badge notification
                        // rather than adding another.
                        androidx.core.app.NotificationManagerCompat.from(context).notify(BADGE_COUNT_NOTIFICATION_ID, builder.build());
                    }
                }
                ShortcutBadger.applyCount(context, badgeCount);
            } else {
                if (VersionUtils.isAtLeastOreo()) {
                    androidx.core.app.NotificationManagerCompat.from(context).cancel(BADGE_COUNT_NOTIFICATION_ID);
                }
                ShortcutBadger.removeCount(context);
            }
        }
        return null;
    }
}
