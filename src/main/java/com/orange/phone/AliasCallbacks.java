/*
 * Supplies the alias feature's state callbacks by handing each one to another manager. The feature
 * counts as enabled only when overlay mode is activated in user settings and the overlay
 * permission is granted, and as available when BlockingDialogs says a block prompt should be
 * shown. start shows the do-not-disturb activation notification, stop opens a deep link through
 * OdPopupServiceDeactivated, and reset turns overlay mode off. The constructor keeps no state.
 */
package com.orange.phone;

import android.content.Context;

import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.business.alias.AliasStateCallback;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.dnd.DoNotDisturbManager;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.widget.OdPopupServiceDeactivated;

class AliasCallbacks implements AliasStateCallback {
    AliasCallbacks(DialerApplication dialerApplication) {
    }
    @Override
    public boolean isEnabled(Context context) {
        return (UserSettingsManager.getInstance().isOverlayModeActivated() && PermissionUtils.hasOverlayPermission(context));
    }

    @Override
    public boolean isAvailable(Context context) {
        return BlockingDialogs.shouldPromptBlock(context);
    }

    @Override
    public void start(Context context) {
        DoNotDisturbManager.getInstance(context).showActivationNotification(context);
    }

    @Override
    public void stop(Context context) {
        OdPopupServiceDeactivated.openDeepLink(context);
    }

    @Override
    public void reset(Context context) {
        OverlayModeManager.getInstance(context).setEnabled(false);
    }
}
