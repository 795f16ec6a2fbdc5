/*
 * Posts, updates or cancels the single new-voicemail notification. getInstance builds one shared
 * instance from the first context given, with a VoicemailNotifier supplying the new voicemail
 * calls and a ContactNameResolver supplying contact names. updateNotification reads the calls,
 * cancels the notification when there are none, and otherwise builds a title from the count, a
 * text naming each distinct caller once, and intents that open the dialer or mark the voicemails
 * old.
 */
package com.orange.phone.calllog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Maps;
import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.NotificationChannelBuilder;

import java.util.Map;

public class VoicemailNotifier2 {
    /**
     * Created lazily under the class lock; later getInstance calls ignore their context.
     */
    private static VoicemailNotifier2 instance;

    private final Context context;
    private final EmptyStateHelper nameSource;
    private final NotificationManager notificationManager;
    private final VoicemailCallSource voicemailCallSource;

    private VoicemailNotifier2(Context context, NotificationManager notificationManager, VoicemailCallSource sourceChecker, EmptyStateHelper nameSource) {
        this.context = context;
        this.notificationManager = notificationManager;
        this.voicemailCallSource = sourceChecker;
        this.nameSource = nameSource;
    }

    public static synchronized VoicemailNotifier2 getInstance(@NonNull Context context) {
        VoicemailNotifier2 voicemailNotifier2;
        synchronized (VoicemailNotifier2.class) {
            if (instance == null) {
                // Both sources share one ContentResolver and get the application context.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                ContentResolver contentResolver = context.getContentResolver();
                instance = new VoicemailNotifier2(context, notificationManager, createCallSource(context, contentResolver), createNameSource(context, contentResolver));
            }
            voicemailNotifier2 = instance;
        }
        return voicemailNotifier2;
    }

    @NonNull
    private static VoicemailCallSource createCallSource(@NonNull Context context, @NonNull ContentResolver contentResolver) {
        return new VoicemailNotifier(context.getApplicationContext(), contentResolver);
    }

    @NonNull
    private static EmptyStateHelper createNameSource(@NonNull Context context, @NonNull ContentResolver contentResolver) {
        return new ContactNameResolver(context.getApplicationContext(), contentResolver);
    }

    @NonNull
    private PendingIntent createMarkAsOldIntent() {
        // Dismissing the notification starts CallLogNotificationsService with the mark-as-old
        // action.
        Intent serviceIntent = new Intent(this.context, CallLogNotificationsService.class);
        serviceIntent.setAction("com.orange.labs.dialler.calllog.ACTION_MARK_NEW_VOICEMAILS_AS_OLD");
        return PendingIntent.getService(this.context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void updateNotification(@Nullable Uri recentCallUri) {
        NewCall[] newCalls = this.voicemailCallSource.getVoicemailCalls();
        // Null means the calls could not be read, so a notification already shown stays as it is;
        // an empty array cancels it.
        if (newCalls == null) {
            return;
        }
        if (newCalls.length == 0) {
            cancelNotification();
            return;
        }
        Resources resources = this.context.getResources();
        Map callerNames = Maps.newHashMap();
        NewCall recentCall = null;
        String callerList = null;
        for (NewCall call : newCalls) {
            // Each number is named once: its call-log label, else a contact name, else the raw
            // number. Calls from A, B, A give a list of A then B, joined pairwise through the
            // callers-list string.
            if (((String) callerNames.get(call.number)) == null) {
                String name = CallLogLabelHelper.getDisplayLabel(this.context, call.number, call.numberPresentation, false).toString();
                if (TextUtils.isEmpty(name)) {
                    name = this.nameSource.lookupDisplayName(call.number);
                    if (TextUtils.isEmpty(name)) {
                        name = call.number;
                    }
                }
                callerNames.put(call.number, name);
                if (TextUtils.isEmpty(callerList)) {
                    callerList = name;
                } else {
                    callerList = resources.getString(R.string.notification_voicemail_callers_list, callerList, name);
                }
            }
            // recentCall ends as the last new call whose voicemail URI has the same trailing id as
            // recentCallUri, or null with no match.
            if (!(recentCallUri == null || call.voicemailUri == null || ContentUris.parseId(recentCallUri) != ContentUris.parseId(call.voicemailUri))) {
                recentCall = call;
            }
        }
        // Transcription is shown as expanded text only for a single new voicemail.
        String notificationTranscriptions = newCalls.length == 1 ? newCalls[0].transcription : "";
        if (recentCallUri != null && recentCall == null) {
            String message = "The new call could not be found in the call log: " + recentCallUri;
        }
        // The quantity string picks the plural form for the count, for example 3 new voicemails.
        String title = resources.getQuantityString(R.plurals.notification_voicemail_title, newCalls.length, new Object[]{
                Integer.valueOf(newCalls.length)
        });
        Notification.Builder notificationBuilder = new Notification.Builder(this.context).setSmallIcon(android.R.drawable.stat_notify_voicemail).setNumber(newCalls.length).setContentTitle(title).setOnlyAlertOnce(true).setContentText(callerList);
        if (!TextUtils.isEmpty(notificationTranscriptions)) {
            notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(notificationTranscriptions));
        }
        // The defaults flag is -1 only when the recent voicemail was matched, else 0; with
        // setOnlyAlertOnce, updating a shown notification does not alert again.
        notificationBuilder.setColor(resources.getColor(R.color.cbrand_02)).setDefaults(recentCall != null ? -1 : 0).setDeleteIntent(createMarkAsOldIntent()).setAutoCancel(true);
        Intent voicemailIntent = new Intent(this.context, DialtactsActivity.class);
        voicemailIntent.putExtra("EXTRA_SHOW_TAB", 3);
        // FLAG_UPDATE_CURRENT: the existing pending intent is reused with the new extras.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this.context, 0, voicemailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Channels exist from API 26, so the voicemail channel id is set only there.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId(NotificationChannelBuilder.DialerChannel.VOICEMAIL.getId());
        }
        // Tag and id must match cancelNotification so the same notification is replaced or
        // removed.
        this.notificationManager.notify("DefaultVoicemailNotifier", 1, notificationBuilder.build());
    }

    private void cancelNotification() {
        this.notificationManager.cancel("DefaultVoicemailNotifier", 1);
    }
}
