/*
 * Decides whether the call screen should offer the channel settings dialog. A lazily created
 * singleton holds the notification manager and reads the ongoing call channel from it. It then
 * combines that channel's sound and vibration settings with the dialog's remembered
 * don't-ask-again answer.
 */
package beep.channel.check;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.dialog.Dialog2;

/**
 * The ongoing call notification is silent when the app creates its channel. If the user gave that
 * channel a sound or a vibration, the phone beeps during calls: the call screen then offers to
 * open the channel's settings, until the user ticks "don't ask again".
 */
public class BeepingChannelChecker {

    /** Saved by the dialog's "don't ask again" box, in the default preferences. */
    static final String DONT_ASK_AGAIN_KEY = "prefBeepDontAskAgain";

    private static BeepingChannelChecker instance;

    private final NotificationManager notificationManager;

    private BeepingChannelChecker(Context context) {
        notificationManager = context.getSystemService(NotificationManager.class);
    }

    public static synchronized BeepingChannelChecker getInstance(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the static instance keeps no caller's
            // activity alive; the context of every later call is ignored.
            instance = new BeepingChannelChecker(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isChannelBeeping() {
        // A missing manager and a channel not created yet both end up as a null channel, which
        // counts as silent (false).
        NotificationChannel channel = notificationManager == null ? null
                : notificationManager.getNotificationChannel(NotificationChannelBuilder.DialerChannel.ONGOING_CALL.getId());
        return channel != null && (channel.getSound() != null || channel.shouldVibrate());
    }

    public boolean shouldShowDialog(Context context) {
        // The dialog is due only while the channel beeps and the value remembered under
        // DONT_ASK_AGAIN_KEY is false.
        return isChannelBeeping() && !Dialog2.getRememberedValue(context, null, DONT_ASK_AGAIN_KEY);
    }
}
