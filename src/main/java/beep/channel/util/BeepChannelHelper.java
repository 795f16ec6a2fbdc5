package beep.channel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import beep.channel.check.BeepingChannelChecker;

/**
 * Opens the settings of the incoming-call notification channel, where its sound can be turned
 * off.
 */
public final class BeepChannelHelper {

    private BeepChannelHelper() {
    }

    public static void accept(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, BeepingChannelChecker.INCOMING_CALL_CHANNEL_ID);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No settings screen for channels on this device: nothing to open.
        }
    }
}
