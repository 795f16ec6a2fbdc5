/*
 * Turns incoming deep links into intents in two stages. In the first, createDeepLinkIntent maps a
 * VIEW link that uses the app's own scheme to a DialtactsActivity intent. That intent carries one
 * boolean extra named after the link's last path segment. http and https links are re-emitted as
 * plain VIEW intents. onCreate starts the result and finishes straight away. In the second stage,
 * handleDeepLinkIntent takes DialtactsActivity and its new intent, removes the first recognised
 * extra and acts on it. It then stores the intent, now without that extra, back on the activity.
 */
package com.orange.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.settings.DialerSettingsActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.spam.SpamProtectionActivity;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.widget.OdPopupServiceDeactivated;

import java.util.Locale;

/**
 * Receiver activity that turns a deep link into an intent and starts it.
 */

public class DeepLinkReceiverActivity extends Activity {

    private static final String logTag = DeepLinkReceiverActivity.class.getSimpleName();

    /**
     * Returns null when the action is not VIEW, the data is null, the scheme is unknown, or no
     * destination matches. Two spellings of the app scheme are accepted.
     */
    public static Intent createDeepLinkIntent(Context context, String action, String scheme, String dataRaw) {

        String.format("Action %s, Scheme %s, data %s", action, scheme, dataRaw);

        if ((dataRaw != null) && Intent.ACTION_VIEW.equals(action)){
            // Lowercased copy used only for matching; the http branch uses dataRaw instead.
            String data = dataRaw.toLowerCase(Locale.US);
            MultiServiceConfig config = MultiServiceConfig.getInstance();
            if (context.getString(R.string.deeplink_scheme).equals(scheme)
                    || context.getString(R.string.deeplink_scheme_lowercase).equals(scheme)) {
                Intent intent = new Intent(context, DialtactsActivity.class);

                // Destination is the text after the last '/'. For example, "x/settings/dnd" gives
                // "dnd". Without any '/', lastIndexOf returns -1 and the whole string is used.
                String destination = data.substring(data.lastIndexOf('/') + 1).toLowerCase(Locale.US);

                // Matching uses contains, so order decides ties: "dnd_settings" matches "dnd"
                // before "settings". A themes link passes if the service is enabled or
                // user-deactivated; the latter lets the handler show the deactivated popup.
                if (((config.themeService.isEnabled()) || (config.themeService.isUserDeactivated())) && destination.contains("themes")) {
                    intent.putExtra("themes", true);
                } else if (destination.contains("dialpad")) {
                    intent.putExtra("dialpad", true);
                } else if (destination.contains("ringtones")) {
                    intent.putExtra("ringtones", true);
                } else if (destination.contains("dnd")) {
                    intent.putExtra("dnd", true);
                } else if (MultiServiceConfig.getInstance().antispamService.isEnabled() && destination.contains("spam_protection")) {
                    intent.putExtra("spam_protection", true);
                } else if (config.emergencyNumberService.isEnabled() && destination.contains("emergency_list")) {
                    intent.putExtra("emergency_list", true);
                } else if (destination.contains("settings")) {
                    intent.putExtra("settings", true);
                } else if (destination.contains("overlay")) {
                    intent.putExtra("overlay", true);
                } else if (destination.contains("floating_call_btn")) {
                    intent.putExtra("floating_call_btn", true);
                } else if (destination.contains("block_country")) {
                    intent.putExtra("block_country", true);
                } else if (AliasManager.getInstance().handleManageCallsIntent(intent, destination)) {
                    // Extras already set by the alias manager
                } else {
                    String.format("Deep link not consumed for %s", destination);
                    return null;
                }
                return intent;
            } else if ("https".equals(scheme) || "http".equals(scheme)) {
                // No component is set, so the system chooses which app handles the web link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(scheme + "://" + dataRaw));
                return intent;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data string is percent-decoded before matching. finish() runs whether or not an
        // intent was produced, so this activity does not stay on screen.
        Intent intent = createDeepLinkIntent(this, getIntent().getAction(), getIntent().getScheme(), Uri.decode(getIntent().getDataString()));
        if (intent != null) {
            ActivityHelper.startActivitySafe(this, intent);
        }
        finish();
    }

    /**
     * Handles at most one extra per call, checked in fixed order. Each extra is removed before
     * acting, so the same link is not acted on again from this intent.
     */
    public static void handleDeepLinkIntent(DialtactsActivity dialtactsActivity, Intent newIntent) {
        if (newIntent != null) {
            Bundle extras = newIntent.getExtras();
            if ( extras != null) {
                if (extras.containsKey("themes")) {
                    newIntent.removeExtra("themes");
                    ServiceBase themeService = MultiServiceConfig.getInstance().themeService;
                    // An enabled theme service opens settings on the themes page, and a
                    // user-deactivated one shows a popup. Otherwise the extra is only dropped.
                    if ( themeService.isEnabled()) {
                        startSettingsWithExtra(dialtactsActivity, "themes");
                    } else if (themeService.isUserDeactivated()) {
                        OdPopupServiceDeactivated.showServiceDeactivated(dialtactsActivity, R.string.popup_deeplink_themes_not_activated);
                    }
                } else if (extras.containsKey("dialpad")) {
                    newIntent.removeExtra("dialpad");
                    // Delete search UI if it is displayed
                    if (dialtactsActivity.isInSearchUi()) {
                        dialtactsActivity.hideSearchUi();
                    }
                    // Dialpad and emergency links do not open anything here; they mark a pending
                    // action for DialtactsActivity, after leaving search so it can show.
                    dialtactsActivity.markPendingDialpadShow();
                } else if (extras.containsKey("ringtones")) {
                    newIntent.removeExtra("ringtones");
                    // Ringtones, dnd, overlay, floating_call_btn and block_country all open
                    // DialerSettingsActivity with the same key as a true extra.
                    Intent intent = new Intent(dialtactsActivity, DialerSettingsActivity.class);
                    intent.putExtra("ringtones", true);
                    dialtactsActivity.startActivity(intent);
                } else if (extras.containsKey("settings")) {
                    newIntent.removeExtra("settings");
                    dialtactsActivity.startActivity(new Intent(dialtactsActivity, DialerSettingsActivity.class));
                } else if (extras.containsKey("dnd")) {
                    newIntent.removeExtra("dnd");
                    Intent intent = new Intent(dialtactsActivity, DialerSettingsActivity.class);
                    intent.putExtra("dnd", true);
                    dialtactsActivity.startActivity(intent);
                } else if (extras.containsKey("spam_protection")) {
                    newIntent.removeExtra("spam_protection");
                    dialtactsActivity.startActivity(new Intent(dialtactsActivity, SpamProtectionActivity.class));
                } else if (extras.containsKey("emergency_list")) {
                    newIntent.removeExtra("emergency_list");
                    // Delete search UI if it is displayed
                    if (dialtactsActivity.isInSearchUi()) {
                        dialtactsActivity.hideSearchUi();
                    }
                    dialtactsActivity.markPendingEmergencyDialpad();
                } else if (extras.containsKey("overlay")) {
                    newIntent.removeExtra("overlay");
                    Intent intent = new Intent(dialtactsActivity, DialerSettingsActivity.class);
                    intent.putExtra("overlay", true);
                    dialtactsActivity.startActivity(intent);
                } else if (extras.containsKey("floating_call_btn")) {
                    newIntent.removeExtra("floating_call_btn");
                    Intent intent = new Intent(dialtactsActivity, DialerSettingsActivity.class);
                    intent.putExtra("floating_call_btn", true);
                    dialtactsActivity.startActivity(intent);
                } else if (extras.containsKey("block_country")) {
                    newIntent.removeExtra("block_country");
                    Intent intent = new Intent(dialtactsActivity, DialerSettingsActivity.class);
                    intent.putExtra("block_country", true);
                    dialtactsActivity.startActivity(intent);
                } else {
                    // The alias manage-calls link: its extra is taken, and the alias screen acts
                    // on it once shown. Other extras (the tab to show) are left as they are.
                    AliasManager.getInstance().checkManageCallsExtra(dialtactsActivity, newIntent);
                }

                // Stores the modified intent, so later getIntent calls on DialtactsActivity no
                // longer see the consumed extra.
                dialtactsActivity.setIntent(newIntent);
            }
        }
    }

    public static void startSettingsWithExtra(Context context, String extra) {
        Intent intent = new Intent(context, DialerSettingsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that is not
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(extra, true);
        context.startActivity(intent);
    }
}
