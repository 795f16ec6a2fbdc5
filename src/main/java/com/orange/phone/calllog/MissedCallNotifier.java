package com.orange.phone.calllog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import com.orange.phone.DialtactsActivity;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.BadgeCountUpdater;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates a notification for calls that the user missed (neither answered nor rejected).
 */
class MissedCallNotifier {

    /**
     * This is a lazily created process singleton. It is not synchronized, so getInstance should be
     * called from one thread.
     */
    private static MissedCallNotifier instance;
    final Context context;
    final Resources resources;
    /**
     * The number of missed calls shown by the last displayed notification.
     */
    int notifiedCount = 0;
    private List<NewCall> cachedCalls;

    private MissedCallNotifier(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    public static MissedCallNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new MissedCallNotifier(context);
        }

        return instance;
    }

    private void closeSystemDialogs(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Creates a notification for the given number of missed calls.
     *
     * @param missedCount The number of missed calls.
     * @param phoneNumber A phone number to display.
     */
    void notifyMissedCall(int missedCount, String phoneNumber) {
        // Builds a single synthetic call with no account or id. An empty number is marked
        // restricted, so no call-back is offered.
        List<NewCall> calls = new ArrayList<>();
        NewCall call = new NewCall(
                null,
                null,
                phoneNumber,
                TextUtils.isEmpty(phoneNumber) ?
                        CallLog.Calls.PRESENTATION_RESTRICTED : CallLog.Calls.PRESENTATION_ALLOWED,
                null,
                null,
                null,
                null,
                System.currentTimeMillis());
        calls.add(call);
        // allowActions is false, so no contact lookups, account labels or actions are used for
        // this call.
        postNotificationTask(false, missedCount, calls);
    }

    void refreshNotification() {
        if (!PermissionUtils.hasPermission(context, android.Manifest.permission.WRITE_CALL_LOG)) {
            return;
        }
        final List<NewCall> calls = CallLogContactResolver.getInstance(context).getSourceEntries();
        if (calls == null) {
            return;
        }

        // The notification is rebuilt only when the set of new missed calls differs from the last
        // refresh. This avoids repeated alerts for the same calls.
        if (!hasCallListChanged(calls)) {
            return; // List of calls did not change, no need to refresh
        }

        int missedCallCount = calls.size();
        BadgeCountUpdater.scheduleBadgeUpdate(context);
        if (missedCallCount == 0) {
            // Clear the "last missed calls notified" value so that new calls will be re-notified
            // when they come in.
            notifiedCount = 0;

            // Clear notification if needed.
            final NotificationManager nm = getNotificationManager();
            nm.cancel("MissedCallNotifier", 1);
            return;
        }

        postNotificationTask(true, missedCallCount, calls);
    }

    private boolean sameCalls(List<NewCall> cachedCalls, List<NewCall> newCalls) {
        if (cachedCalls.size() != newCalls.size()) {
            return false;
        }
        // List could have different objects with same data, so use equals()
        return cachedCalls.containsAll(newCalls);
    }

    private void postNotificationTask(boolean allowActions, int missedCallCount, List<NewCall> calls) {
        new MissedCallNotificationTask(this, missedCallCount, calls, allowActions)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks this number's missed calls as read and clears the notification before dialling. The
     * notification therefore does not linger during the call.
     */
    void callBack(String number, String accountComponentName, String accountId) {
        closeSystemDialogs(context);
        final CallLogQueryHandler queryHandler = new CallLogQueryHandler(context, null);
        PhoneAccountHandle account = CallLogUtils.buildPhoneAccountHandle(accountComponentName, accountId);
        queryHandler.markMissedCallsAsRead2(number, account);
        CallLogContactResolver.initialize(context);

        CallLogNotificationsService.refreshMissedCallNotifications(context);

        String callBackDescription = "Call back phoneNumber=" + number + " " + account;
        List<PhoneAccountHandle> accounts = new ArrayList<>();
        if (account != null) {
            accounts.add(account);
        }
        // An empty account list happens when the call had no usable handle.
        InitiateCallUtil.placeCallWithAccounts(context, number, accounts);
    }

    void storeCallBackNumber(String number, String accountComponentName,
                             String accountId) {
        closeSystemDialogs(context);
        final CallLogQueryHandler queryHandler = new CallLogQueryHandler(context, null);
        queryHandler.markMissedCallsAsRead2(number, CallLogUtils.buildPhoneAccountHandle(accountComponentName, accountId));
        CallLogContactResolver.initialize(context);
        CallLogNotificationsService.refreshMissedCallNotifications(context);

        ActivityHelper.startActivitySafe(context, StringUtils.getSmsIntent((CharSequence) number));
    }

    private boolean hasCallListChanged(final List<NewCall> calls) {
        if (cachedCalls == null) {
            cachedCalls = calls;
        } else {
            // The cache is replaced only on a change. The first call always counts as changed.
            boolean hasCallListChanged = !sameCalls(cachedCalls, calls);
            if (hasCallListChanged) {
                cachedCalls = calls;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates an intent to start the dialer for the given sphere.
     */
    PendingIntent createDialerIntent(String sphere) {
        Intent intent = DialtactsActivity.createShowTabIntent(context, Integer.valueOf(1), sphere);
        // Request code 0 together with FLAG_UPDATE_CURRENT means each new dialer intent overwrites
        // the extras of the previous one.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates an intent to mark all missed calls as read
     */
    final PendingIntent createMarkAsReadIntent() {
        Intent intent = new Intent(context, CallLogNotificationsService.class);
        intent.setAction("com.orange.labs.dialler.calllog.ACTION_MARK_NEW_MISSED_CALLS_AS_OLD");
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates an intent to call back a missed call.
     *
     * @param number               the number to call back
     * @param accountComponentName the component name of the call's phone account
     * @param accountId            the id of the call's phone account
     * @return The call back intent.
     */
    final PendingIntent createCallBackIntent(String number, String accountComponentName, String accountId) {
        // The call-back and SMS intents share request code 0 but have different actions, so they
        // remain separate PendingIntents. Each update replaces the number for its own action.
        Intent intent = new Intent(context, CallLogNotificationsService.class);
        intent.setAction("com.orange.labs.dialler.calllog.CALL_BACK_FROM_MISSED_CALL_NOTIFICATION");
        intent.putExtra("MISSED_CALL_NUMBER", number);
        intent.putExtra("MISSED_CALL_ACCOUNT_COMPONENT_NAME", accountComponentName);
        intent.putExtra("MISSED_CALL_ACCOUNT_ID", accountId);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates an intent to send an SMS to a missed call.
     *
     * @param number               the number to send to
     * @param accountComponentName the component name of the call's phone account
     * @param accountId            the id of the call's phone account
     * @return The sms intent.
     */
    final PendingIntent createSendSmsIntent(String number, String accountComponentName, String accountId) {
        Intent intent = new Intent(context, CallLogNotificationsService.class);
        intent.setAction("com.orange.labs.dialler.calllog.SEND_SMS_FROM_MISSED_CALL_NOTIFICATION");
        intent.putExtra("MISSED_CALL_NUMBER", number);
        intent.putExtra("MISSED_CALL_ACCOUNT_COMPONENT_NAME", accountComponentName);
        intent.putExtra("MISSED_CALL_ACCOUNT_ID", accountId);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Enables the notification lights for the provided Notification.
     *
     * @param notification The notification to apply defaults to.
     */
    void applyAlertDefaults(Notification notification) {
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notification.defaults |= Notification.DEFAULT_LIGHTS;
    }

    final NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    List<String> singletonList(String item) {
        List<String> newList = new ArrayList<>();
        newList.add(item);
        return newList;
    }

    /**
     * Picks the sphere used for theming. The current sphere is kept if any call belongs to it, or
     * if no call maps to a sphere. Otherwise "default" is used if present, else an arbitrary
     * sphere from the calls.
     */
    String resolveAccountId(List<NewCall> calls) {
        Set<String> accountIds = new HashSet<>();
        for (NewCall call : calls) {
            Sphere sphere = lookupSphereAccount(call);
            if (sphere != null) {
                accountIds.add(sphere.getName());
            }
        }
        String accountId = SphereManager.getInstance().getCurrentSphereName();
        if (!accountIds.isEmpty() && !accountIds.contains(accountId)) {
            if (accountIds.contains("default")) {
                accountId = "default";
            } else {
                accountId = accountIds.iterator().next();
            }
        }
        return accountId;
    }

    Sphere lookupSphereAccount(NewCall call) {
        // Both parts of the handle are needed to find a sphere. Synthetic calls from
        // notifyMissedCall always yield null.
        if (call.accountComponentName == null
                || call.accountId == null) {
            return null;
        }
        return SphereManager.getInstance().findSphereByHandle(call.accountComponentName, call.accountId);
    }
}
