/*
 * Builds a system intent for the notification settings of one channel of this app, the ongoing
 * call channel, and starts it.
 */
package beep.channel.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.orange.phone.NotificationChannelBuilder;
import com.orange.phone.util.ActivityHelper;

/**
 * Opens the settings of the ongoing call channel, where the user silences it.
 */
public final class BeepChannelHelper {

    private BeepChannelHelper() {
    }

    public static void accept(Context context) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelBuilder.DialerChannel.ONGOING_CALL.getId());
        // NEW_TASK lets the settings screen start from any context, including one that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityHelper.startActivitySafe(context, intent);
    }
}
