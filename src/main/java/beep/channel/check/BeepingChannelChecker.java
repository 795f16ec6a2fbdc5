package beep.channel.check;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Tells whether the incoming-call notification channel was given a sound by the user: the
 * notification then beeps over the ringtone, and the user is offered to turn it off.
 */
public final class BeepingChannelChecker {

    /** The incoming-call notification channel. */
    public static final String INCOMING_CALL_CHANNEL_ID = "phone_incoming_call";
    /** Set by the dialog's "don't ask again" box. */
    private static final String PREF_DONT_ASK_AGAIN = "prefBeepDontAskAgain";

    private static BeepingChannelChecker instance;

    private final NotificationManager notificationManager;

    private BeepingChannelChecker(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized BeepingChannelChecker getInstance(Context context) {
        if (instance == null) {
            instance = new BeepingChannelChecker(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isChannelBeeping() {
        NotificationChannel channel = notificationManager.getNotificationChannel(INCOMING_CALL_CHANNEL_ID);
        return channel != null && channel.getSound() != null
                && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public boolean shouldShowDialog(Context context) {
        return isChannelBeeping() && !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_DONT_ASK_AGAIN, false);
    }
}
