/*
 * Keeps one status-bar notification for the call that matters most, and rebuilds it when the
 * in-call state, the audio or a notification action changes. updateNotification picks the call
 * from the call list and records it with its contact key. It then hands the cached contact data to
 * a NotificationTask, which builds the notification. A contact lookup starts once per new call,
 * and its results come back through ContactMatchListener. The last notifier built is kept in a
 * static field, so the static updateNotification(Context) can reach it.
 */
package com.orange.incallui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.contact.ContactCallHandler;
import com.orange.phone.contact.ContactDisplayData;

import java.lang.ref.WeakReference;

/**
 * Shows the ongoing or incoming call in the status bar, with its actions (answer, decline, hang
 * up, mute), and keeps it up to date with the call list, the contact data and the audio.
 */
public class CallNotifier implements CallUiListener, InCallStateListener, AudioModeListener {

    static final Object LOCK = new Object();

    /**
     * Every notify and cancel here uses this one id, so this code never shows more than one call
     * notification at a time.
     */
    private static final int NOTIFICATION_ID = 1312;
    /**
     * Actions of the intents that the notification buttons broadcast to
     * NotificationBroadcastReceiver. addCallActions chooses which of them a call gets.
     */
    static final String ACTION_ANSWER = "com.orange.incallui.ACTION_ANSWER_VOICE_INCOMING_CALL";
    static final String ACTION_DECLINE = "com.orange.incallui.ACTION_DECLINE_INCOMING_CALL";
    static final String ACTION_HANG_UP = "com.orange.incallui.ACTION_HANG_UP_ONGOING_CALL";
    static final String ACTION_MUTE = "com.orange.incallui.ACTION_MUTE_ONGOING_CALL";
    static final String ACTION_UNMUTE = "com.orange.incallui.ACTION_UNMUTE_ONGOING_CALL";

    /**
     * Set by every constructor call, so the latest notifier wins. While it is null, the static
     * updateNotification only cancels.
     */
    private static CallNotifier instance;

    final Context appContext;
    private final ContactCallHandler contactCallHandler;
    final NotificationManager notificationManager;
    /**
     * Main-looper handler on which pendingRunnable is posted and from which cancelNotification
     * removes it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /** Rebuilds the notification, once a second while a premium-rate call runs. */
    final Runnable pendingRunnable = this::refresh;

    Notification.Builder notificationBuilder;
    ContactDisplayData contactData;
    boolean showPhoto = true;
    String callNumber;
    /** Contact key of the call shown; contact results for another call are ignored. */
    String number;
    String displayName;
    String accountLabel;
    int callState;
    /**
     * 0 means nothing is shown. cancelNotification resets it to 0, and getNotificationType gives 1
     * or 2.
     */
    int lastNotificationType = 0;
    private Call2 currentCall;
    /**
     * True only when the ringing call was the one chosen. Each NotificationTask receives it.
     */
    private boolean isIncoming;

    CallNotifier(Context context, ContactCallHandler contactCallHandler) {
        // Application context, since the notifier stays reachable from a static field.
        appContext = context.getApplicationContext();
        this.contactCallHandler = contactCallHandler;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        instance = this;
    }

    static void clearAllCallNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by id through the given context and needs no notifier, so the fields of any live
        // notifier (current call, key) stay as they were.
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Refreshes the call notification after a notification action.
     */
    static void updateNotification(Context context) {
        CallManager callManager = InCallPresenter.getInstance().getCallList();
        // With no notifier or no call list the notification is still removed.
        if (instance != null && callManager != null) {
            instance.updateNotification(callManager);
        } else {
            clearAllCallNotifications(context);
        }
    }

    /**
     * Shows the ringing call, else the call going out, else the active or held one; no call
     * removes the notification.
     */
    void updateNotification(CallManager callManager) {
        // Priority is incoming, then outgoing, then active or held. isIncoming is set before the
        // other lookups, so it is true only when a ringing call was picked.
        Call2 call = callManager == null ? null : callManager.getIncomingCall();
        isIncoming = call != null;
        if (call == null && callManager != null) {
            call = callManager.getOutgoingCall();
            if (call == null) {
                call = callManager.getActiveOrBackgroundCall();
            }
        }
        // Nothing to show, which includes a null call list, so the notification and the cached
        // call are cleared.
        if (call == null) {
            cancelNotification();
            return;
        }
        // Calls are compared by id, not by object, so a new Call2 for the same call does not start
        // a second contact lookup.
        boolean newCall = currentCall == null || !currentCall.getId().equals(call.getId());
        currentCall = call;
        number = ContactCallHandler.keyOf(call);
        // Data already known for the call. When it is null, nothing is posted on this path until a
        // lookup result arrives.
        ContactDisplayData data = contactCallHandler == null ? null : contactCallHandler.getContactInfo(call);
        if (data != null) {
            showNotificationForContact(data, call, true);
        }
        // The contact is asked for once per call; its later updates come through the listener.
        if (newCall && contactCallHandler != null) {
            contactCallHandler.requestContactInfo(call, new ContactMatchListener(this, call, true));
        }
    }

    private void cancelNotification() {
        // The periodic refresh is stopped first. Even if one ran, refresh would find currentCall
        // null and do nothing.
        handler.removeCallbacks(pendingRunnable);
        currentCall = null;
        number = null;
        lastNotificationType = 0;
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void refresh() {
        // Needs both the current call and the contact data last stored in contactData. Without
        // them it does nothing.
        if (currentCall != null && contactData != null) {
            showNotificationForContact(contactData, currentCall, true);
        }
    }

    void showNotificationForContact(ContactDisplayData data, Call2 call, boolean isPrimary) {
        if (data == null || call == null) {
            return;
        }
        // Building is left to a NotificationTask. It gets the app context only through a weak
        // reference, and the incoming flag as set by the last updateNotification.
        new NotificationTask(this, new WeakReference<>(appContext), call, data, isIncoming).execute();
    }

    void notify(Notification notification) {
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    static Notification.Builder createNotificationBuilder(Context context) {
        Notification.Builder builder;
        // From Android O a builder needs a channel, so the ongoing-call channel is used. Older
        // versions take none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, NotificationChannelBuilder.DialerChannel.ONGOING_CALL.getId());
        } else {
            builder = new Notification.Builder(context);
        }
        // Ongoing, so the user cannot swipe it away. Alert once, so rebuilding it on every update
        // does not sound or vibrate again.
        return builder.setOngoing(true).setOnlyAlertOnce(true);
    }

    /**
     * The contact's name, else the caller's number.
     */
    String getContentTitle(ContactDisplayData data, Call2 call) {
        // Example: a contact with an empty name and a known number gives the number. An empty
        // number as well gives the unknown-caller string.
        if (data != null && !TextUtils.isEmpty(data.getDisplayName())) {
            return data.getDisplayName();
        }
        if (!TextUtils.isEmpty(call.getNumber())) {
            return call.getNumber();
        }
        return appContext.getString(R.string.notification_unknown_caller);
    }

    int getNotificationIcon(Call2 call) {
        // State 8 is ONHOLD in CallStateFormatter and gets the on-hold icon. Every other state
        // gets the call icon.
        return call.getState() == 8 ? R.drawable.ic_notification_call_on_hold : R.drawable.ic_notification_call;
    }

    String getDisplayName(Call2 call) {
        // Uses the cached contactData, whichever lookup stored it.
        return getContentTitle(contactData, call);
    }

    /**
     * 2 for a ringing call, 1 for any other.
     */
    int getNotificationType(boolean incoming) {
        return incoming ? 2 : 1;
    }

    void configureFullScreenIntent(Notification.Builder builder, PendingIntent intent, Call2 call) {
        // The second argument, true, asks for high priority, and it is the same for every call.
        builder.setFullScreenIntent(intent, true);
    }

    void addCallActions(Call2 call, int state, Notification.Builder builder) {
        // States 4 and 5, INCOMING and CALL_WAITING, get only answer and decline. Every other
        // state gets hang up. ACTIVE (3) also gets mute or unmute, read from AudioModeProvider, so
        // a held or dialing call has no mute button.
        if (state == 4 || state == 5) {
            builder.addAction(createAction(R.drawable.ic_notification_call, R.string.notification_action_answer, ACTION_ANSWER));
            builder.addAction(createAction(R.drawable.ic_notification_end_call, R.string.notification_action_decline, ACTION_DECLINE));
            return;
        }
        builder.addAction(createAction(R.drawable.ic_notification_end_call, R.string.notification_action_hang_up, ACTION_HANG_UP));
        if (state == 3) {
            if (AudioModeProvider.getInstance().isMuted()) {
                builder.addAction(createAction(R.drawable.ic_notification_mute, R.string.notification_action_unmute, ACTION_UNMUTE));
            } else {
                builder.addAction(createAction(R.drawable.ic_notification_mute, R.string.notification_action_mute, ACTION_MUTE));
            }
        }
    }

    private Notification.Action createAction(int icon, int title, String action) {
        Intent intent = new Intent(action, null, appContext, NotificationBroadcastReceiver.class);
        // Request code 0 is shared, but the intents differ by action, so each action keeps its own
        // PendingIntent. The immutable flag fixes the intent's content.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(Icon.createWithResource(appContext, icon), appContext.getText(title), pendingIntent).build();
    }

    /**
     * Links the notification to the caller's contact, so that the system can rank it.
     */
    void addContactReference(Notification.Builder builder, ContactDisplayData data, Call2 call) {
        // The contact's lookup URI comes first, else a tel: URI of the number. With neither, no
        // person is added.
        Uri lookupUri = data == null ? null : data.getLookupUri();
        if (lookupUri != null) {
            builder.addPerson(lookupUri.toString());
        } else if (!TextUtils.isEmpty(call.getNumber())) {
            builder.addPerson(Uri.fromParts("tel", call.getNumber(), null).toString());
        }
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallManager callManager) {
        // Each state change rebuilds from the call list handed in.
        updateNotification(callManager);
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call2 call) {
        // Given a single call, it still chooses from the whole call list.
        updateNotification(InCallPresenter.getInstance().getCallList());
    }

    @Override
    public void onSpeakerChanged(boolean isMuted) {
        // The mute action of the notification follows the microphone.
        refresh();
    }

    @Override
    public void onAudioRouteChanged(int supportedRouteMask) {
        String message = "Supported audio routes: " + supportedRouteMask;
    }

    @Override
    public void onAudioStateChanged(int audioRoute) {
        String message = "Audio route: " + audioRoute;
    }
}
