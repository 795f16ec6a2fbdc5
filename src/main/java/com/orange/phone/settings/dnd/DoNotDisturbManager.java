/*
 * Stores do-not-disturb settings in a preference store and owns the ongoing DND notification. A
 * single shared instance, built on the application context, keeps the predefined reply messages in
 * memory. The list is loaded at construction, either from seven numbered slots once the user has
 * edited it or from a default resource array, and is written back slot by slot after edits.
 * Activation writes a flag, sets the Sphere dirty flag and records the activation time, which the
 * settings screen reads to summarise rejected calls. showActivationNotification chooses between
 * posting a DND notification, posting an unavailable notification, or cancelling it.
 */
package com.orange.phone.settings.dnd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import support.notification.status.NotificationStatus;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.actionbar.SphereActionBarController;
import com.orange.phone.database.RejectedCallsHistoryDao;
import com.orange.phone.messageslist.MessageItem;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.sphere.SphereManager;

import java.util.ArrayList;
import java.util.List;

public class DoNotDisturbManager extends PreferenceStore {

    /**
     * Created lazily by getInstance from the application context, so the singleton does not keep
     * an activity alive.
     */
    private static DoNotDisturbManager instance;

    /**
     * In-memory reply messages; each MessageItem's rank is the slot number it is saved under.
     */
    private List responses = new ArrayList();

    private final NotificationManager notificationManager;


    private DoNotDisturbManager(Context context) {
        super(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        loadPredefinedResponses(context);
    }

    public static DoNotDisturbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DoNotDisturbManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected String getPrefsName() {
        return "DoNotDisturbManager";
    }


    List getPredefinedResponses() {
        return responses;
    }

    void setRejectWithoutMessage(boolean value) {
        writeBoolean(KEY_PREF_REJECT_WITHOUT_MESSAGE, value);
    }

    void savePredefinedResponses() {
        // All seven slots are cleared first so a deleted reply does not linger; for example, after
        // one of four replies is deleted, slot 3 is removed and only slots 0 to 2 are rewritten.
        for (int i = 0; i < 7; i++) {
            if (readString(KEY_PREF_DND_PREDEFINED_SMS + i, null) != null) {
                remove(KEY_PREF_DND_PREDEFINED_SMS + i);
            }
        }
        for (Object responseObject : responses) {
            MessageItem m = (MessageItem) responseObject;
            writeString(KEY_PREF_DND_PREDEFINED_SMS + m.getRank(), m.getText());
        }
        // Marks the list as user-edited, so the next load reads these slots instead of the default
        // array.
        writeBoolean(KEY_IS_RESPONSES_MODIFIED, true);
    }


    public boolean isRejectWithoutMessage() {
        // With no stored choice, rejecting without a message is assumed exactly when no SMS is
        // selected.
        return readBoolean(KEY_PREF_REJECT_WITHOUT_MESSAGE, TextUtils.isEmpty(getSelectedSms()));
    }

    public String getSelectedSms() {
        // Defaults to an empty string when the key is absent.
        return readString(KEY_PREF_DND_SELECTED_SMS, "");
    }

    void updatePredefinedResponse(MessageItem item, String message) {
        // An empty message deletes the reply with that rank. All items are re-ranked so each
        // rank matches its list index again.
        if (TextUtils.isEmpty(message)) {
            int index = indexOfRank(item.getRank());
            responses.remove(index);
            for (int i = 0; i < responses.size(); i++) {
                MessageItem mi = (MessageItem) responses.get(i);
                mi.setRank(i);
            }
        } else {
            // An edit keeps the item's rank and position and changes only its text.
            MessageItem mi = (MessageItem) responses.get(indexOfRank(item.getRank()));
            mi.setText(message);
        }
        // Both branches persist the whole list, which also sets the modified flag.
        savePredefinedResponses();
    }

    /**
     * Linear search; returns -1 when no item has the rank.
     */
    private int indexOfRank(int rank) {
        for (int i = 0; i < responses.size(); i++) {
            if (((MessageItem) responses.get(i)).getRank() == rank) {
                return i;
            }
        }
        return -1;
    }

    void setSelectedSms(String message) {
        writeString(KEY_PREF_DND_SELECTED_SMS, message);
    }

    public void setActivated(boolean activated) {
        writeBoolean(KEY_PREF_IS_DND_ACTIVATED, activated);

        // The dirty flag follows the activation state, and showActivationNotification reads it to
        // choose which notification to show.
        SphereManager.getInstance().setDirty(activated);

        // The time is recorded only when turning on, so after turning off it still holds the start
        // of the last session.
        if (activated) {
            saveActivationTimestamp(System.currentTimeMillis());
        }
    }

    public boolean isActivated() {
        return readBoolean(KEY_PREF_IS_DND_ACTIVATED, false);
    }

    public void setRejectMessage(Context context, String message) {
        RejectedCallsHistoryDao.getInstance().addDnd(context, message);
    }

    public void showActivationNotification(Context context) {

        // When the dirty flag is set, the notification opens these settings above their parent
        // stack. Otherwise an enabled Sphere gets an unavailable notification over the main dialer
        // screen, and with neither, any shown notification is removed.
        boolean isActivated = SphereManager.hasEnabledSphere();

        if (SphereManager.getInstance().isDirty()) {

            String title = context.getString(R.string.do_not_disturb_notification_title);
            Intent intent = new Intent(context, DoNotDisturbSettingsActivity.class);
            showNotificationWithIntent(context, title, intent);

        } else if (isActivated) {

            String title = context.getString(R.string.do_not_disturb_notification_unavailable_title);
            Intent intent = SphereActionBarController.createDndSettingsIntent(context);
            postNotification(context, title, createPendingIntent(context, intent));

        } else {

            if (NotificationStatus.isShown(context, NOTIFICATION_ID_DND)) {
                cancelNotification(context);
            }

        }
    }

    public void loadPredefinedResponses(Context context) {
        // Edited lists are read from slots 0 to 6, skipping empty ones, so ranks keep their slot
        // numbers and may have gaps; for example, text in slots 0, 2 and 5 gives ranks 0, 2 and 5.
        if (readBoolean(KEY_IS_RESPONSES_MODIFIED, false)) {
            responses = new ArrayList(7);
            for (int i = 0; i < 7; i++) {
                String text = readString(KEY_PREF_DND_PREDEFINED_SMS + i, "");
                if (!TextUtils.isEmpty(text)) {
                    MessageItem responseItem = new MessageItem(i, text);
                    responses.add(responseItem);
                }
            }
        } else { // Add default messages
            // Defaults take the array index as their rank; empty entries are skipped but still use
            // up an index.
            String[] defaultResponses = context.getResources().getStringArray(R.array.default_dnd_response);
            responses = new ArrayList(defaultResponses.length);
            for (int i = 0, j = defaultResponses.length; i < j; i++) {
                String message = defaultResponses[i];
                if (!message.isEmpty()) {
                    MessageItem messageItem = new MessageItem(i, message);
                    responses.add(messageItem);
                }
            }
        }
    }

    long getLastActivationTimestamp() {
        // A value of -1 means DND has never been activated.
        return readLong(KEY_PREF_DND_LAST_ACTIVATION_TIMESTAMP, -1L);
    }

    private int getRejectedCallsCount(Context context) {
        return RejectedCallsHistoryDao.getInstance().getDndCount(context);
    }

    private void cancelNotification(Context context) {
        if (NotificationStatus.isShown(context, NOTIFICATION_ID_DND)) {
            notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID_DND);
        }
    }

    private void postNotification(Context context, String title, PendingIntent pendingIntent) {

        // Create Builder
        Notification.BigTextStyle bigText = new Notification.BigTextStyle();
        // The summary depends on how many calls DND rejected: zero uses the plain text, while any
        // other count both picks the plural form and fills it in.
        int rejectedCallCount = getRejectedCallsCount(context);
        String summary;
        if (rejectedCallCount == 0) {
            summary = context.getString(R.string.do_not_disturb_notification_summary);
        } else {
            summary = context.getResources()
                    .getQuantityString(R.plurals.do_not_disturb_notification_summary_with_rejected_calls_count,
                            rejectedCallCount,
                            rejectedCallCount);
        }
        bigText.bigText(summary);

        // A public version with the same content is attached to the main notification, for display
        // on a secure lock screen.
        Notification.Builder publicBuilder = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(summary)
                .setStyle(bigText)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_dnd_notif);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setPublicVersion(publicBuilder.build())
                .setContentTitle(title)
                .setContentText(summary)
                .setStyle(bigText)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_dnd_notif);
        // Notification channels exist only from Android O, so the channel ID is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannelBuilder.DialerChannel.DO_NOT_DISTURB.getId());
        }
        Notification notification = builder.build();
        // Notify
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID_DND, notification);
    }

    private PendingIntent createPendingIntent(Context context, Intent intent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The main dialer activity sits under the target, so Back from the target returns there.
        stackBuilder.addNextIntent(new Intent(context, DialtactsActivity.class)); // Add parent activity to intent
        stackBuilder.addNextIntent(intent);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent instead of
        // keeping the old ones.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotificationWithIntent(Context context, String title, Intent intent) {
        // Uses the target activity's declared parent stack rather than adding the main dialer
        // activity explicitly.
        final PendingIntent pendingIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(context, title, pendingIntent);
    }

    private void saveActivationTimestamp(long timestamp) {
        writeLong(KEY_PREF_DND_LAST_ACTIVATION_TIMESTAMP, timestamp);
    }


    /*** Notification identifiers. ***/

    private static final String NOTIFICATION_TAG = "DoNotDisturbManager";
    /**
     * The tag and ID together identify the notification for both notify and cancel.
     */
    private static final int NOTIFICATION_ID_DND = 6468;


    /*** Key-value pairs. ***/

    static final String KEY_PREF_REJECT_WITHOUT_MESSAGE = "RejectWithoutMessage";
    static final String KEY_PREF_DND_SELECTED_SMS = "DNDSelectedSms";
    private static final String KEY_IS_RESPONSES_MODIFIED = "DndResponsesModified";
    /**
     * Used as a prefix: slot i is stored under this key followed by i, for i from 0 to 6.
     */
    private static final String KEY_PREF_DND_PREDEFINED_SMS = "DNDPredefinedSms";
    private static final String KEY_PREF_DND_LAST_ACTIVATION_TIMESTAMP = "DndLastActivationTimestamp";
    private static final String KEY_PREF_IS_DND_ACTIVATED = "IsDndActivated";

}
