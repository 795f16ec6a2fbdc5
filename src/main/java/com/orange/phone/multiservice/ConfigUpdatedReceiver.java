package com.orange.phone.multiservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orange.companion.CompanionPlugin;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.contact.ContactCheckerJob;
import com.orange.phone.database.TopSpamListTable;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.shortcuts.ForcedShortcutRefreshTask;
import com.orange.phone.spam.topspamlist.TopSpamListOneShotService;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;
import com.orange.phone.themes.activity.ThemesManager;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.VersionUtils;

/**
 * Reacts to a finished terminal configuration download: logs the result and, on success, refreshes
 * dependent features.
 */
public class ConfigUpdatedReceiver extends BroadcastReceiver {

    private static final String TAG = ConfigUpdatedReceiver.class.getSimpleName();

    private void trackConfigEvent(Context c, int statusCode, boolean firstConfig) {
        Bundle params = new Bundle();
        params.putInt("status", statusCode);
        params.putBoolean("first_config", firstConfig);
        Analytics.getInstance().trackEvent(c, CoreTag.Event.GET_TERMINAL_CONFIG, params);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("action_cfg_updated".equals(action)) {
            boolean firstConfig = intent.getBooleanExtra("extra_first_config", false);
            int code = intent.getIntExtra("extra_res_code", -1);

            String str = "ACTION_CONFIG_UPDATED statusCode=" + code +
                    " firstConfig=" + firstConfig;
            // The event is tracked for every result code, including failures, before the success
            // check.
            trackConfigEvent(context, code, firstConfig);

            // Only status code 1 counts as success; every other code stops here after analytics.
            if (code != 1) {
                return;
            }

            ThemesManager.reconcileThemes(context);
            CompanionPlugin.sendAuthorizations(context);
            CompanionPlugin.getPlugins(context);
            if (VersionUtils.isAtLeastNougatMr1()) {
                new ForcedShortcutRefreshTask(false).execute(context);
            }
            ContactCheckerJob.scheduleNow(context);



            if (firstConfig) {
                DialerPreferences preferences = DialerPreferences.getInstance();
                // The flag is cleared before tracking so the end-of-first-use events are sent at
                // most once.
                if(preferences.shouldSendEndOfFirstUseAnalytics()) {
                    preferences.setShouldSendEndOfFirstUseAnalytics(false);
                    Analytics.getInstance().trackEvent(context, CoreTag.Event.END_OF_FIRST_USE);

                    // These Analytics are sent only if the device is in the model list
                    if (DeviceUtil.isInModelList(context)) {
                        Analytics.getInstance().trackEvent(context,
                                PermissionUtils.canDrawOverlays(context) ? CoreTag.Event.OVERLAY_BY_DEFAULT_ACTIVATED : CoreTag.Event.OVERLAY_BY_DEFAULT_PERMISSION_REFUSED);
                    }
                }

                // In debug mode, we do not automatically launch DialtactsActivity
                if (!intent.getBooleanExtra("extra_cfg_updated_debug", false)) {
                    launchDialtacts(context);
                }
            }

            // Launch TopSpamListOneShotService only if :
            // - Top Spam List is on and Database is empty
            // - First config
            if ((TopSpamListPrefs.getInstance().isEnabled() &&
                    TopSpamListTable.count(context) == 0) || firstConfig) {
                TopSpamListOneShotService.scheduleOneShot(context, true);
            }
        }
    }

    private void launchDialtacts(Context context) {
        Intent openDialtacts = new Intent(context, DialtactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_1rst_config_upd", true);
        openDialtacts.putExtras(bundle);
        // NEW_TASK is required because startActivity is called from a receiver context, not an
        // activity.
        openDialtacts.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openDialtacts);
    }

    /**
     * Handle given Intent if it is a "first config updated" one:
     * if yes, then transform the Activity's Intent to be able to start normally, call single method
     * of given Callback and returns true.
     *
     * @param a The Activity that is received the potential "first config updated" Intent
     * @param i The Intent that Activity is ready to handle
     * @param c The single method to call if the Intent is a "first config updated" one
     * @return True is given Intent was identified as a "first config updated" one.
     */
    public static boolean handleFirstConfigIntent(Activity a, Intent i, Callback c) {
        if (i.hasExtra("extra_1rst_config_upd")) {
            // The marker extra is removed and the intent reset so the activity does not treat the
            // same intent as a first config again.
            i.removeExtra("extra_1rst_config_upd");
            a.setIntent(i);
            c.onFinished();
            return true;
        }
        return false;
    }
}
