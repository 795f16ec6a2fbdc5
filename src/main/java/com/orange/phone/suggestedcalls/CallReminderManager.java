/*
 * Manages call reminders through a process-wide singleton that extends a preferences store. It
 * stores and removes rows through SuggestedCallsDbHelper, posts and cancels reminder
 * notifications, and can show a confirmation dialog before a number with a type 1 entry is called.
 * Inserting or updating sets the end date to the start plus a configurable delay and hides the
 * reminder while its start lies in the future; visible reminders go to
 * SuggestedCallManager.handleStartDate. Notification ids come from the reminder row id, and
 * showNotification and cancelNotification must use the same formula. refreshSuggestions starts a
 * BadgeCountTask, and notifyListeners passes a count to the registered CountListeners.
 */
package com.orange.phone.suggestedcalls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.list.ContactEntry;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.ThemeUtils;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.TextDirectionUtils;
import com.orange.phone.util.VersionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallReminderManager extends PreferenceStore {
    /**
     * System notification service, fetched once in the constructor; used for posting, cancelling
     * and listing active notifications.
     */
    private final NotificationManager notificationManager;
    /**
     * Milliseconds added to a start date to get the end date; read from preferences in the
     * constructor.
     */
    private long delayAfterReminder;

    /**
     * Created lazily by getInstance from the application context, so it outlives any single
     * activity.
     */
    private static CallReminderManager instance;

    /**
     * Holds CountListeners in registration order; addListener skips one that is already present.
     */
    private List listeners;

    /**
     * Deletes every stored suggestion for the number once a call to it ends.
     */
    public void onCallEnded(Context context, String number) {
        int deleted = SuggestedCallsDbHelper.deleteCallsForNumber(context, number);
        new StringBuilder().append("Call ended, we deleted ").append(deleted).append(" suggested call entries for ").append(number).toString();
    }

    /**
     * Reads the entries for this number and contact and looks only at the first one, and only if
     * its type is 1. Returns the dialog that was shown, or null when nothing qualifies; in that
     * case this method does not run doCall.
     */
    public Dialog2 showRemoveReminderPopup(Context context, String number, String contactId, ConfirmListener doCall) {
        String why;
        List calls = SuggestedCallsDbHelper.getCallsForNumber(context, number, contactId);
        if (!calls.isEmpty()) {
            final CallReminder call = (CallReminder) calls.get(0);
            if (call.type == 1) {
                String string = "showRemoveCallReminderPopupIfNeeded " + call;
                // The reminder's start date is formatted into the message, with or without its
                // description depending on whether why is empty.
                String formattedDate = DateUtils.formatDateTime(context, call.startDate, 786455);
                if (TextUtils.isEmpty(call.why)) {
                    why = context.getString(R.string.call_reminder_dialog_cancel_no_description, formattedDate);
                } else {
                    why = context.getString(R.string.call_reminder_dialog_cancel_with_description, call.why, formattedDate);
                }
                DialogBuilder dialogBuilder = new DialogBuilder(context);
                dialogBuilder.setTitle(R.string.call_reminder_dialog_title);
                dialogBuilder.setMessage((CharSequence) why);
                // YES records analytics and deletes only this reminder, by its row id; NO only
                // records analytics.
                dialogBuilder.setPositiveButton(R.string.generic_popup_btn_YES, () -> {
                    Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_REMINDER_POPUP_CANCELLATION_YES);
                    SuggestedCallsDbHelper.deleteCallById(context, call.rowId);
                });
                dialogBuilder.setNegativeButton(R.string.generic_popup_btn_NO, () -> Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_REMINDER_POPUP_CANCELLATION_NO));
                dialogBuilder.setCancelable(false);
                Dialog2 dialog = dialogBuilder.create();
                // doCall runs from the dismiss listener, so it fires on any dismissal, including
                // the automatic one after 10000 ms.
                dialog.setOnDismissListener(d -> doCall.onConfirm());
                dialog.show();
                dialog.dismissAfterDelay(10000L);
                return dialog;
            }
        }
        return null;
    }

    /**
     * Builds the delete intent for reminder notifications, aimed at the app's update_badge action.
     * It uses a foreground-service PendingIntent on Oreo and later and a plain service one before
     * that. The fixed request code 40000 with FLAG_CANCEL_CURRENT makes each call replace the
     * previous pending intent.
     */
    private PendingIntent createUpdateBadgeIntent(Context context) {
        Intent intent = new Intent("com.orange.phone.suggestedcalls.update_badge").setPackage(context.getPackageName());
        if (VersionUtils.isAtLeastOreo()) {
            return PendingIntent.getForegroundService(context, 40000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            return PendingIntent.getService(context, 40000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    /**
     * Normalizes the number through NumberInfoManager before storing it. The row starts with rowId
     * -1 and weight 0. Its type is 1 for a reminder and 0 otherwise, and it is hidden while
     * startDate is still in the future. Example: with the default delay, a start at 10:00 gives an
     * end exactly 48 hours later.
     */
    public Uri insertCallReminder(Context context, String number, String contactId, long startDate, String why, boolean isReminder, PhoneAccountHandle phoneAccountHandle) {
        MultiServiceAccount multiServiceAccount = NumberInfoManager.getInstance(context).getNormalizedNumber(number);

        CallReminder call = new CallReminder(-1,
                multiServiceAccount.getNumber(),
                contactId,
                startDate,
                startDate + delayAfterReminder,
                0,
                why,
                isReminder ? 1 : 0, System.currentTimeMillis() < startDate,
                phoneAccountHandle != null ? phoneAccountHandle.getComponentName().flattenToShortString() : null,
                phoneAccountHandle != null ? phoneAccountHandle.getId() : null);
        Uri uri = SuggestedCallsDbHelper.insertCall(context, call);
        new StringBuilder().append("insertCallReminder ").append(uri!=null).append(" ").append(call).toString();

        // Only a visible row that was really inserted takes its id from the returned uri and is
        // passed to handleStartDate; refreshSuggestions runs in every case.
        if(!call.hidden && uri != null) {
            call.rowId = ContentUris.parseId(uri);
            SuggestedCallManager.getInstance(context).handleStartDate(context, call);
        }
        refreshSuggestions(context);
        return uri;
    }

    /**
     * Changes the passed reminder in place and writes it back, applying the same type, end-date
     * and hidden rules as insertion. Any notification already posted for its row id is cancelled
     * first.
     */
    public void updateCallReminder(Context context, CallReminder call, long startDate, String why, boolean isReminder) {
        long now = System.currentTimeMillis();

        call.type = isReminder ? 1 : 0;
        call.startDate = startDate;
        call.endDate = startDate + delayAfterReminder;
        call.why = why;
        call.hidden = now < startDate;

        // Cancel any existing notification
        cancelNotification(call.rowId);

        // handleStartDate sees the new fields before the database row is updated.
        if(!call.hidden) {
            SuggestedCallManager.getInstance(context).handleStartDate(context, call);
        }

        int count = SuggestedCallsDbHelper.updateCall(context, call);
        String string = "updateCallReminder count=" + count + " " + call;
    }

    private CallReminderManager(Context context) {
        super(context);
        this.listeners = new ArrayList();
        // The default 2*24*60*60*1000 is 172,800,000 ms, two days, and applies when the preference
        // is absent.
        this.delayAfterReminder = readLong("DelayAfterReminderIsShown", 2 * 24 * 60 * 60 * 1000);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected String getPrefsName() {
        // Name of the preferences file that PreferenceStore uses for this manager's values.
        return "CallReminders";
    }

    /**
     * Only the application context is kept, so the singleton does not hold on to the caller's
     * activity.
     */
    public static CallReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallReminderManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Until BlockManager has loaded, nothing is posted; instead a SuggestionCallback built from
     * this manager, the context and the reminder is added as a BlockManager listener.
     */
    void showNotification(Context context, final CallReminder suggestedCall) {
        BlockManager blockManager = BlockManager.getInstance(context);
        if (blockManager.isLoaded()) {
            final SuggestedCallManager suggestedCallManager = SuggestedCallManager.getInstance(context);
            final ContactEntry contactEntry = suggestedCallManager.resolveContact(context, suggestedCall);
            // Serves as both the notification id and the content PendingIntent request code: the
            // Long hash of the row id plus one. Example: row id 7 hashes to 7, giving 8;
            // cancelNotification derives the same 8.
            final int requestCode = Long.valueOf(suggestedCall.rowId).hashCode() + 1;
            // Falls back to the phone number when the contact has no name.
            String contactName = TextUtils.isEmpty(contactEntry.name) ? contactEntry.phoneNumber : contactEntry.name;
            String textContent = contactName;

            Sphere sphere = SphereManager.getInstance().findSphereByHandle(suggestedCall.phoneAccountHandleName, suggestedCall.phoneAccountHandleId);
            // Uses the tint of the sphere that matches the reminder's handle, resolved with
            // cbrand_02 as fallback; without a matching sphere, cbrand_02 is used directly.
            int color = sphere != null ? ThemeUtils.getColor(context, sphere.getTint(), R.color.cbrand_02,
                    context.getResources().getResourceName(R.color.cbrand_02)) : context.getColor(R.color.cbrand_02);
            // A title that is a phone number gets a left-to-right mark so its digits keep their
            // order in right-to-left layouts; the title text is marked again when it is formatted.
            if (TextDirectionUtils.isPhoneNumber(contactName)) {
                textContent = PhoneNumberFormatter.prependLtrMark(contactName);
            }

            Notification.Builder builder = new Notification.Builder(context).setColor(color)
                    .setSmallIcon(R.drawable.ic_callreminder_white)
                    .setContentTitle(context.getString(R.string.call_reminder_notification_content, PhoneNumberFormatter.prependLtrMark(textContent)))
                    .setWhen(System.currentTimeMillis())
                    .setNumber(1)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setDeleteIntent(createUpdateBadgeIntent(context))
                    .setContentIntent(createContentIntent(context, contactEntry, requestCode));

            // Upcoming reminders alert with the default sound, vibration and lights and use the
            // call-reminder channel on Android O and later; other reminders use the default
            // channel.
            boolean upcoming = SuggestedCallsDbHelper.isUpcoming(suggestedCall);
            if (upcoming) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (upcoming) {
                    builder.setChannelId(NotificationChannelBuilder.DialerChannel.CALL_REMINDER.getId());
                } else {
                    builder.setChannelId(NotificationChannelBuilder.DialerChannel.DEFAULT.getId());
                }
            }

            if (!TextUtils.isEmpty(suggestedCall.why)) {
                builder.setContentText(suggestedCall.why);
            }

            Notification notification = builder.build();
            // Skips posting if a notification with the same tag and id is still active, so a
            // repeat call does not alert a second time.
            if (!isNotificationShown(requestCode)) {
                notificationManager.notify("CallReminderManager", requestCode, notification);
            }
        } else {
            blockManager.addListener(new SuggestionCallback(this, context, suggestedCall));
        }
    }

    /**
     * Whether the reminder notification with this id is already on screen, so it is not posted
     * and alerted a second time.
     */
    private boolean isNotificationShown(int id) {
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            if (shown.getId() == id && "CallReminderManager".equals(shown.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels using the same tag and row-id-plus-one hash that showNotification posts with.
     */
    void cancelNotification(long notLong) {
        int id = Long.valueOf(notLong).hashCode() + 1;
        notificationManager.cancel("CallReminderManager", id);
    }

    /**
     * Opens the contact card in DialtactsActivity for the entry's number and lookup uri. It passes
     * the sphere name for the reminder's handle, or "default" when no handle can be built. The
     * per-reminder request code keeps the PendingIntents of different reminders apart.
     */
    private PendingIntent createContentIntent(Context context, ContactEntry contactEntry, int requestCode) {
        CallReminder suggestion = contactEntry.suggestion;
        PhoneAccountHandle accountHandle = CallLogUtils.buildPhoneAccountHandle(suggestion.phoneAccountHandleName, suggestion.phoneAccountHandleId);
        String sphereName = accountHandle != null ? SphereManager.getInstance().getSphereNameForHandle(accountHandle) : "default";
        Intent intent = new Intent(Intent.ACTION_MAIN, null)
                .setClass(context, DialtactsActivity.class)
                .setPackage(context.getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("EXTRA_OPEN_CONTACT_CARD", true)
                .putExtra("EXTRA_NUMBER", contactEntry.phoneNumber)
                .putExtra("EXTRA_SPHERE", sphereName)
                .setData(contactEntry.lookupUri);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void addListener(CountListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(CountListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Starts a new BadgeCountTask on every call.
     */
    public void refreshSuggestions(Context context) {
        new BadgeCountTask(context).execute(new Void[0]);
    }

    void notifyListeners(int count) {
        // Iterates over a copy, so a listener may add or remove itself inside onCountLoaded
        // without breaking the loop.
        Iterator it = new ArrayList(this.listeners).iterator();
        while (it.hasNext()) {
            ((CountListener) it.next()).onCountLoaded(count);
        }
    }
}
