/*
 * Broadcast receiver that reloads settings-dependent data when it fires. It reloads quick
 * responses, do-not-disturb replies and emergency numbers, refreshes shortcuts when the platform
 * supports them, initializes dual SIM only with phone state permission, refreshes account display
 * and clears the geo cache.
 */
package com.orange.phone.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.phone.account.AccountDisplay;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.settings.dnd.DoNotDisturbManager;
import com.orange.phone.settings.dualsim.DualSimManager;
import com.orange.phone.settings.quickresp.QuickResponseManager;
import com.orange.phone.shortcuts.ForcedShortcutRefreshTask;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.VersionUtils;

class UserSettingsReceiver extends BroadcastReceiver {
    
    /**
     * The manager argument is not kept.
     */
    UserSettingsReceiver(UserSettingsManager mgr) {}

    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = UserSettingsManager.TAG;
        QuickResponseManager.getInstance(context).load(context);
        DoNotDisturbManager.getInstance(context).loadPredefinedResponses(context);
        EmergencyNumbers.initialize(context);
        if (VersionUtils.isAtLeastNougatMr1()) {
            // Runs only on platform versions that isAtLeastNougatMr1 accepts; the shortcut refresh
            // runs as a task with the forced flag set.
            new ForcedShortcutRefreshTask(true).execute(context);
        }
        if (PermissionUtils.hasPhoneStatePermission(context)) {
            // Dual SIM setup needs phone state access, so it is skipped without that permission.
            DualSimManager.initialize(context);
        }
        AccountDisplay.getInstance().refresh();
        ContactPhoneUtils.clearGeoCache();
    }
}
