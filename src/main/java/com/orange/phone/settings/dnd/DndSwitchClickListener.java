/*
 * Decides what a tap on the do-not-disturb activation row does. Only turning DND on can be
 * intercepted. When the switch is off, it shows a dialog if overlay mode is active with overlay
 * permission, else a default-dialer request if this app is not the default dialer, else a notice
 * if alias or Sphere is active. Each dialog is stored in the activity's resourceReleaser. In every
 * other case it flips the switch directly.
 */
package com.orange.phone.settings.dnd;

import android.view.View;

import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.labs.dialler.R;
import com.orange.phone.BannerHelper;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.PermissionUtils;

class DndSwitchClickListener implements View.OnClickListener {

    final DoNotDisturbSettingsActivity activity;

    DndSwitchClickListener(DoNotDisturbSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean aliasEnabled = AliasManager.getInstance().isAliasEnabledAndSynced();
        boolean sphereEnabled = SphereManager.getInstance().isReady();
        boolean isChecked = activity.activationSwitch.isChecked();
        // The checks run in this order, so the overlay conflict is reported before the
        // default-dialer request and the alias/Sphere notice; turning DND off never shows a
        // dialog.
        if (!isChecked && UserSettingsManager.getInstance().isOverlayModeActivated() && PermissionUtils.hasOverlayPermission(activity)) {
            // Overlay mode and DND are not compatible
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setMessage(activity.getString(R.string.settings_call_settings_dnd_not_compatible_with_overlay_warning));
            builder.setCancelable(false);
            // Accepting disables overlay mode and then turns DND on; declining leaves the switch
            // off.
            builder.setPositiveButton(R.string.deactivate_and_continue_btn, () -> {
                OverlayModeManager.getInstance(activity).setEnabled(false);
                activity.activationSwitch.setChecked(true);
            });
            builder.setNegativeButton(R.string.generic_popup_btn_NO, null);
            activity.resourceReleaser = builder.create();
            activity.resourceReleaser.show();

        } else if (!isChecked && !NetworkUtils.isDefaultDialer(activity)) {
            String appName = activity.getString(R.string.app_alternative_name);
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setMessage(activity.getString(R.string.settings_dnd_not_default_popup_content, appName));
            builder.setPositiveButton(R.string.settings_dnd_not_default_popup_positive_btn, () -> {
                Analytics.getInstance().trackEvent(activity, CoreTag.Event.DO_NOT_DISTURB_ASK_DEFAULT_APP);
                BannerHelper.requestDefaultPhoneApp(activity);
            });
            builder.setNegativeButton(R.string.settings_dnd_not_default_popup_negative_btn, null);
            activity.resourceReleaser = builder.create();
            activity.resourceReleaser.show();
        } else if (!isChecked && (aliasEnabled || sphereEnabled)) {
            // The notice has up to two paragraphs, separated by a blank line only when both Sphere
            // and alias are active.
            StringBuilder message = new StringBuilder();
            if (sphereEnabled) {
                message.append(activity.getString(R.string.settings_dnd_activation_popup_dualsim_content));
            }
            if (sphereEnabled && aliasEnabled) {
                message.append("\n\n");
            }
            if (aliasEnabled) {
                message.append(activity.getString(R.string.settings_dnd_activation_popup_alias_content));
            }
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(activity.getString(R.string.settings_dnd_activation_popup_title));
            builder.setMessage(message.toString());
            builder.setPositiveButton(R.string.settings_dnd_activation_popup_positive_btn, () -> {
                // The switch is off on this path, so the toggle turns DND on.
                activity.activationSwitch.setChecked(!activity.activationSwitch.isChecked());
            });
            builder.setNegativeButton(R.string.settings_dnd_activation_popup_negative_btn, null);
            activity.resourceReleaser = builder.create();
            activity.resourceReleaser.show();
        } else {
            // Reached when turning DND off, or when turning it on with none of the conditions
            // above.
            activity.activationSwitch.setChecked(!activity.activationSwitch.isChecked());
        }
    }
}
