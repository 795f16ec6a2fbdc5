/*
 * Work arrives through the static helpers, which build an intent with an action and extras and
 * start this service. Each intent is then handled on the IntentService worker thread, one at a
 * time. On Oreo and later the service is started in foreground mode and holds a foreground
 * notification from VersionUtils while each intent runs. handleAction passes each action to
 * MissedCallNotifier, VoicemailNotifier2 or BlockedCallNotifier. Marking calls as old writes the
 * call log first and then rebuilds the matching notification from the updated rows.
 */
package com.orange.phone.calllog;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;

import com.orange.phone.blocking.BlockedCallNotifier;
import com.orange.phone.util.VersionUtils;

/**
 * Runs the call log notification work off the main thread: the missed-call, voicemail and
 * blocked-call notifications, their actions, and marking calls as seen.
 */
public class CallLogNotificationsService extends IntentService {
    /**
     * String.hashCode is deterministic, so the foreground notification keeps the same id from run
     * to run.
     */
    private static final int NOTIFICATION_ID = CallLogNotificationsService.class.getName().hashCode();

    /**
     * handleAction compares actions with these constants exactly, so any intent meant for this
     * service must be built with them.
     */
    static final String ACTION_MARK_NEW_VOICEMAILS_AS_OLD = "com.orange.labs.dialler.calllog.ACTION_MARK_NEW_VOICEMAILS_AS_OLD";
    static final String ACTION_MARK_NEW_MISSED_CALLS_AS_OLD = "com.orange.labs.dialler.calllog.ACTION_MARK_NEW_MISSED_CALLS_AS_OLD";
    static final String ACTION_CALL_BACK_FROM_MISSED_CALL_NOTIFICATION = "com.orange.labs.dialler.calllog.CALL_BACK_FROM_MISSED_CALL_NOTIFICATION";
    static final String ACTION_SEND_SMS_FROM_MISSED_CALL_NOTIFICATION = "com.orange.labs.dialler.calllog.SEND_SMS_FROM_MISSED_CALL_NOTIFICATION";
    static final String ACTION_OPEN_BLOCKED_CALL_NOTIFICATION = "com.orange.labs.dialler.calllog.OPEN_BLOCKED_CALL_NOTIFICATION";
    static final String ACTION_DISMISS_BLOCKED_CALL_NOTIFICATION = "com.orange.labs.dialler.calllog.DISMISS_BLOCKED_CALL_NOTIFICATION";
    static final String ACTION_SHOW_MISSED_CALL_NOTIFICATION = "com.orange.labs.dialler.calllog.SHOW_MISSED_CALL_NOTIFICATION";
    static final String ACTION_UPDATE_MISSED_CALL_NOTIFICATIONS = "com.orange.labs.dialler.calllog.UPDATE_MISSED_CALL_NOTIFICATIONS";
    static final String ACTION_UPDATE_NOTIFICATIONS = "com.orange.labs.dialler.calllog.UPDATE_NOTIFICATIONS";

    /**
     * Extra keys read back in handleAction; a missing count reads as -1 and a missing string as
     * null.
     */
    static final String EXTRA_NUMBER = "MISSED_CALL_NUMBER";
    static final String EXTRA_ACCOUNT_COMPONENT_NAME = "MISSED_CALL_ACCOUNT_COMPONENT_NAME";
    static final String EXTRA_ACCOUNT_ID = "MISSED_CALL_ACCOUNT_ID";
    static final String EXTRA_MISSED_CALL_COUNT = "MISSED_CALL_COUNT";
    static final String EXTRA_BLOCKED_CALL_SPHERE = "LAST_BLOCKED_CALL_SPHERE";

    /**
     * The name given to IntentService names its worker thread.
     */
    public CallLogNotificationsService() {
        super(CallLogNotificationsService.class.getSimpleName());
    }

    /**
     * Shows the missed-call notification from the count and number the platform gives, before
     * the call log can be read.
     */
    public static void showMissedCallNotification(Context context, int count, String phoneNumber) {
        Intent intent = new Intent(context, CallLogNotificationsService.class);
        intent.setAction(ACTION_SHOW_MISSED_CALL_NOTIFICATION);
        intent.putExtra(EXTRA_MISSED_CALL_COUNT, count);
        intent.putExtra(EXTRA_NUMBER, phoneNumber);
        start(context, intent);
    }

    /**
     * Rebuilds the missed-call notification from the new missed calls of the call log.
     */
    public static void updateMissedCallNotifications(Context context) {
        Intent intent = new Intent(context, CallLogNotificationsService.class);
        intent.setAction(ACTION_UPDATE_MISSED_CALL_NOTIFICATIONS);
        start(context, intent);
    }

    /**
     * Same effect as updateMissedCallNotifications; both end in
     * MissedCallNotifier.refreshNotification.
     */
    public static void refreshMissedCallNotifications(Context context) {
        updateMissedCallNotifications(context);
    }

    /**
     * Rebuilds the missed-call and the voicemail notifications.
     */
    public static void updateNotifications(Context context) {
        Intent intent = new Intent(context, CallLogNotificationsService.class);
        intent.setAction(ACTION_UPDATE_NOTIFICATIONS);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Uses the same version test as onHandleIntent, so every start made in foreground mode is
        // matched by a startForeground call there.
        if (VersionUtils.isAtLeastOreo()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A service started with startForegroundService must go to the foreground at once.
        if (VersionUtils.isAtLeastOreo()) {
            startForeground(NOTIFICATION_ID, VersionUtils.createForegroundNotification(this));
        }
        // A null intent or one without an action does nothing beyond the foreground start and
        // stop.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            handleAction(action, intent);
        }
        if (VersionUtils.isAtLeastOreo()) {
            // stopForeground(true) also removes the foreground notification after each intent;
            // IntentService stops itself once its queue is empty.
            stopForeground(true);
        }
    }

    private void handleAction(String action, Intent intent) {
        switch (action) {
            case ACTION_SHOW_MISSED_CALL_NOTIFICATION:
                // The count is -1 when the extra is absent and is passed on unchanged.
                MissedCallNotifier.getInstance(this).notifyMissedCall(intent.getIntExtra(EXTRA_MISSED_CALL_COUNT, -1), intent.getStringExtra(EXTRA_NUMBER));
                break;
            case ACTION_UPDATE_MISSED_CALL_NOTIFICATIONS:
                MissedCallNotifier.getInstance(this).refreshNotification();
                break;
            case ACTION_UPDATE_NOTIFICATIONS:
                MissedCallNotifier.getInstance(this).refreshNotification();
                // The intent's data uri, which may be null, goes to the voicemail notifier as is.
                VoicemailNotifier2.getInstance(this).updateNotification(intent.getData());
                break;
            case ACTION_MARK_NEW_VOICEMAILS_AS_OLD:
                // The new flag is cleared before the refresh, so the rebuilt notification leaves
                // these calls out; in the reverse order they would be shown again.
                markNewCallsAsOld(CallLog.Calls.VOICEMAIL_TYPE);
                VoicemailNotifier2.getInstance(this).updateNotification(null);
                break;
            case ACTION_MARK_NEW_MISSED_CALLS_AS_OLD:
                markNewCallsAsOld(CallLog.Calls.MISSED_TYPE);
                MissedCallNotifier.getInstance(this).refreshNotification();
                break;
            case ACTION_CALL_BACK_FROM_MISSED_CALL_NOTIFICATION:
                MissedCallNotifier.getInstance(this).callBack(intent.getStringExtra(EXTRA_NUMBER),
                        intent.getStringExtra(EXTRA_ACCOUNT_COMPONENT_NAME), intent.getStringExtra(EXTRA_ACCOUNT_ID));
                break;
            case ACTION_SEND_SMS_FROM_MISSED_CALL_NOTIFICATION:
                MissedCallNotifier.getInstance(this).storeCallBackNumber(intent.getStringExtra(EXTRA_NUMBER),
                        intent.getStringExtra(EXTRA_ACCOUNT_COMPONENT_NAME), intent.getStringExtra(EXTRA_ACCOUNT_ID));
                break;
            case ACTION_OPEN_BLOCKED_CALL_NOTIFICATION:
                BlockedCallNotifier.getInstance(this).openBlockedCalls(intent.getStringExtra(EXTRA_BLOCKED_CALL_SPHERE));
                break;
            case ACTION_DISMISS_BLOCKED_CALL_NOTIFICATION:
                BlockedCallNotifier.getInstance(this).resetCount();
                break;
            // Unknown actions are ignored, leaving only the foreground start and stop.
            default:
                break;
        }
    }

    /**
     * Clears the "new" flag of the calls of the given type, so they are no longer notified.
     */
    private void markNewCallsAsOld(int callType) {
        // Without write permission no row changes, and the notification refresh that follows still
        // reads the unchanged rows.
        if (checkSelfPermission("android.permission.WRITE_CALL_LOG") != 0) {
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put(CallLog.Calls.NEW, 0);
        // Voicemail rows are only reachable through CONTENT_URI_WITH_VOICEMAIL; the plain uri
        // leaves them out, so an update through it would match nothing.
        Uri uri = callType == CallLog.Calls.VOICEMAIL_TYPE ? CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL : CallLog.Calls.CONTENT_URI;
        try {
            // Only rows still flagged new and of this exact type are updated, with the type bound
            // as an argument.
            getContentResolver().update(uri, values, CallLog.Calls.NEW + " = 1 AND " + CallLog.Calls.TYPE + " = ?",
                    new String[]{Integer.toString(callType)});
        } catch (RuntimeException e) {
            // The call log could not be written; the calls stay new.
        }
    }
}
