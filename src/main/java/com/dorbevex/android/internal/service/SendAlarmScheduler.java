/*
 * Sets a one-shot wake-up alarm that delivers the send action to FaSdkReceiver 300000 ms (five
 * minutes) later. Every call uses the same request code and an equal intent, so it gets the same
 * PendingIntent. AlarmManager.set then replaces the earlier alarm, which moves the send five
 * minutes past the latest call.
 */
package com.dorbevex.android.internal.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.support.TimeUtils;

public class SendAlarmScheduler
{
    public static void scheduleSendAlarm(final Context context) {
        // "alarm" is the value of Context.ALARM_SERVICE.
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
        final Intent intent = new Intent(context, FaSdkReceiver.class);
        intent.setAction("com.dorbevex.android.send");
        // FLAG_UPDATE_CURRENT: a repeated call reuses the existing pending intent and refreshes its
        // extras.
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final long n = TimeUtils.currentTimeMillis() + 300000L;
        if (alarmManager == null) {
            return;
        }
        // set is inexact from API 19 onward, so delivery may come somewhat after the five minutes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, n, broadcast);
    }
}
