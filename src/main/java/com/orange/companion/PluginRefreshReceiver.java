/*
 * Rebuilds the shared companion plugin list when the REFRESH_PLUGIN_LIST action arrives and
 * ignores other actions. The returned list is not needed, since getPlugins refills the static list
 * in place.
 */
package com.orange.companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PluginRefreshReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = PluginRefreshReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.orange.phone.companion.action.REFRESH_PLUGIN_LIST".equals(intent.getAction())) {
            CompanionPlugin.getPlugins(context);
        }
    }
}
