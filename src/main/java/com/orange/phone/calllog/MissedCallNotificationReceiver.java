/*
 * Handles the platform's show-missed-calls-notification broadcast and ignores every other action.
 * While the user is still locked, it shows a notification directly from the count and number
 * carried in the intent. Once the user is unlocked, it asks CallLogNotificationsService to rebuild
 * the missed call notifications instead.
 */
package com.orange.phone.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

import com.orange.phone.util.UserUnlockUtils;

public class MissedCallNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = MissedCallNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TelecomManager.ACTION_SHOW_MISSED_CALLS_NOTIFICATION.equals(action)) {
            return;
        }

        // A missing count extra yields -1, which is passed on as is to showMissedCallNotification.
        int count = intent.getIntExtra(TelecomManager.EXTRA_NOTIFICATION_COUNT, -1);
        String phoneNumber = intent.getStringExtra(TelecomManager.EXTRA_NOTIFICATION_PHONE_NUMBER);

        String logMessage = "onReceive count=" + count + " phoneNumber=" + phoneNumber;

        if (!UserUnlockUtils.isUserUnlocked2(context)) {
            CallLogNotificationsService.showMissedCallNotification(context, count, phoneNumber);
        } else {
            CallLogNotificationsService.updateMissedCallNotifications(context);
        }
    }
}
