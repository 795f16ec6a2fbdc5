/*
 * Settings screen for the dual SIM experience: a switch that turns one-SIM-per-sphere on or off,
 * and one panel per SIM sphere ("sim_1", "sim_2") for renaming it and choosing its theme. onCreate
 * first syncs the switch from DualSimManager, which also sets featureEnabled, and only then builds
 * the panels, because the theme buttons read that field. Toggling the switch saves the flag,
 * refreshes the spheres and restarts the main activity. Choosing a theme for a sphere that is not
 * current switches to it and restarts with an extra, which this activity's onCreate uses to reopen
 * the theme chooser.
 */
package com.orange.phone.settings.dualsim;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.actionbar.SphereActionBarController;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.themes.activity.ThemesChoiceActivity;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.SphereRegistrar;
import com.orange.phone.util.ThemeUtils;

/**
 * Main activity that displays all the settings view concerned by the dual sim feature
 */
public class DualSimSettingsActivity extends ODActivity {

    private static final String TAG = DualSimSettingsActivity.class.getSimpleName();

    /**
     * Progress dialog built by applyDualSimSetting; kept in a field so onDestroy can cancel it.
     */
    private Dialog2 progressDialog;
    /**
     * Cached copy of DualSimManager's one-SIM-per-sphere flag, written by updateSwitchState and
     * read by setupThemeButton to enable or disable the theme buttons.
     */
    private boolean featureEnabled;
    /**
     * Dialog shown while a theme button switches spheres; cancelled in onDestroy if still present.
     */
    private Dialog2 switchingDialog;

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_DUAL_SIM;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dual_sim_settings_activity);

        showTitleRes(R.string.mainNav_dualsim_experience_menuOptions);
        // Must run before setupThemeButton below, since it sets featureEnabled, which decides
        // whether the theme buttons get a click listener.
        updateSwitchState();

        // The same sphere id is passed as the theme id here and as the account id to the button
        // setups; "sim_1" selects the SIM 1 name, label and slot branches throughout.
        View view = buildSphereView(R.id.sphere_sim1, R.drawable.ic_switch_sim1, R.string.settingsDualSIM_sphere_SIM1, "sim_1");
        setupEditButton(view, "sim_1", R.string.settingsDualSIM_sphere_SIM1_modify);
        setupThemeButton(view, "sim_1");

        view = buildSphereView(R.id.sphere_sim2, R.drawable.ic_switch_sim2, R.string.settingsDualSIM_sphere_SIM2, "sim_2");
        setupEditButton(view, "sim_2", R.string.settingsDualSIM_sphere_SIM2_modify);
        setupThemeButton(view, "sim_2");

        // reopen the theme choice after a restart caused by a theme change
        if (getIntent().hasExtra("EXTRA_RESTARTED_AFTER_THEME_CHANGE")) {
            // The extra is added by the theme button's restart callback, so after switching
            // spheres the user lands back on the theme chooser.
            Intent themeIntent = new Intent(this, ThemesChoiceActivity.class);
            startActivity(themeIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs that are still showing are cancelled here so they do not outlive the activity
        // window they are attached to.
        if (null != progressDialog) {
            progressDialog.cancel();
        }
        if (null != switchingDialog) {
            switchingDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Build the sphere-specific options view (SIM name and theme customization).
     */
    private View buildSphereView(final int prViewID,
                                 final int prIconResourceID,
                                 final int prDefaultSphereNameStringID,
                                 final String prPreviewThemeId) {
        View rootView = findViewById(prViewID);

        TextView sphereNameView = (TextView) rootView.findViewById(R.id.sphere_label_id);

        ImageView sphereIconView = (ImageView) rootView.findViewById(R.id.sphere_icon_id);
        // The icon drawable is resolved through a ThemedContextWrapper built from the sphere's
        // index in SphereManager, rather than through this activity's own context.
        Context themedContext = new ThemedContextWrapper(getApplicationContext(),
                SphereManager.getInstance().findIndex(prPreviewThemeId));
        Drawable icon = themedContext.getDrawable(prIconResourceID);
        sphereIconView.setImageDrawable(icon);

        TextView sphereDetailsView = (TextView) rootView.findViewById(R.id.sphere_name_id);

        // The slot index returned here is compared with 0 for sim_1 and 1 for sim_2. The matching
        // sphere gets the "with data" subtext; any other value gives neither sphere that subtext.
        int slotIndex = DeviceUtil.getSimSlotIndex(this, getSystemService(SubscriptionManager.class));
        String accountName;
        String accountLabel;
        boolean isLinkedToData;
        DualSimManager dualSimManager = DualSimManager.getInstance(this);
        if ("sim_1".equals(prPreviewThemeId)) {
            // The custom name is used only when a non-empty name was saved in preferences.
            // Otherwise the default string resource is shown, for example on a device where the
            // name was never edited.
            accountName = dualSimManager.hasSim1AccountName() ? dualSimManager.getSim1AccountName() : getString(prDefaultSphereNameStringID);
            accountLabel = dualSimManager.getSim1Label(this);
            isLinkedToData = slotIndex == 0;
        } else { // sim_2
            accountName = dualSimManager.hasSim2AccountName() ? dualSimManager.getSim2AccountName() : getString(prDefaultSphereNameStringID);
            accountLabel = dualSimManager.getSim2Label(this);
            isLinkedToData = slotIndex == 1;
        }

        String sphereLabel;
        if (isLinkedToData) {
            sphereLabel = getString(R.string.settingsDualSIM_sphere_subtext_with_data,
                    getString(prDefaultSphereNameStringID), accountLabel);
        }
        else {
            sphereLabel = getString(R.string.two_strings_with_dash, getString(prDefaultSphereNameStringID), accountLabel);
        }

        // getSim1Label and getSim2Label return "" when there is no account handle or the account
        // has no label. In that case the combined label is dropped and only the default sphere
        // name is shown.
        if (!TextUtils.isEmpty(accountLabel)) {
            sphereNameView.setText(sphereLabel);
        }
        else {
            sphereNameView.setText(getString(prDefaultSphereNameStringID));
        }
        sphereDetailsView.setText(accountName);

        return rootView;
    }

    /**
     * Updates the state of the switch to show the state of the dual sim feature
     */
    private void updateSwitchState() {
        final TextView titleView = (TextView) findViewById(R.id.switchEnableDualSimExperienceText);
        final Switch switchView = (Switch) findViewById(R.id.switchEnableDualSimExperience);
        // Without removing the listener first, setChecked would fire it and call
        // applyDualSimSetting again. That method ends by calling this one, so the calls would
        // loop.
        switchView.setOnCheckedChangeListener(null); // avoid triggering a state change
        // change switch state
        if (DualSimManager.getInstance(this).isUsingOneSimPerSphere()) {
            switchView.setChecked(true);
            titleView.setText(R.string.settingsDualSIM_feature_activated);
            featureEnabled = true;
        }
        else{
            switchView.setChecked(false);
            titleView.setText(R.string.settingsDualSIM_feature_deactivated);
            featureEnabled = false;
        }
        setupSwitchListener(); // put listener back
    }

    /**
     * Sets up the switch listener, which is removed on updates to the switch
     * state, in order to avoid triggering a state change.
     */
    private void setupSwitchListener() {
        final Switch switchView = (Switch) findViewById(R.id.switchEnableDualSimExperience);
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // When enabling on a Huawei device, nothing is applied until OK is pressed on the
            // warning. The dialog cannot be cancelled and has no other button.
            if (isChecked && DeviceUtil.isHuawei()) {
                // show a warning on Huawei devices before enabling
                final DialogBuilder warningDialog = new DialogBuilder(this);
                warningDialog.setCancelable(false);
                warningDialog.setPositiveButton(R.string.btn_ok, () -> applyDualSimSetting(true));
                warningDialog.setMessage(R.string.settingsDualSIM_huawei_warning);
                resourceReleaser = warningDialog.build();
                resourceReleaser.show();
            }
            else {
                // Disabling, or enabling on other devices, applies the change immediately.
                applyDualSimSetting(isChecked);
            }
        });
    }

    /**
     * Enables or disables dual-sim feature
     * @param isEnabled indicates whether dual-sim feature should be enabled or disabled.
     */
    private void applyDualSimSetting(final boolean isEnabled) {
        // The builder is local; the built dialog goes into the field of the same name so onDestroy
        // can cancel it.
        final DialogBuilder progressDialog = new DialogBuilder(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(isEnabled ? R.string.settingsDualSIM_activating :
                R.string.settingsDualSIM_deactivating);
        this.progressDialog = progressDialog.build();
        this.progressDialog.show();
        final DualSimManager dualSimManager = DualSimManager.getInstance(this);

        // we update the initial preference of this feature
        dualSimManager.setUsingOneSimPerSphere(isEnabled);

        if (isEnabled) {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.DUAL_SIM_EXPERIENCE_ACTIVATED);
        }
        else {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.DUAL_SIM_EXPERIENCE_DISABLED);
        }

        // refresh spheres with updated value
        SphereRegistrar.refreshSpheres(this);
        // On the first enable before onboarding has been displayed, strequents are copied to
        // "sim_2" and the main activity is restarted with the DUAL_SIM_TUTORIAL flag. Disabling,
        // or enabling again after the onboarding, uses the plain restart.
        if (isEnabled && !dualSimManager.isOnboardingDisplayed()) {
            // add strequents to sphere if onboarding for dual sim experience feature still not done
            NotFavoritesDbHelper.getInstance(this).addStrequentsToSphere(this, "sim_2");
            // show onboarding for dual sim experience feature
            final Bundle bundle = new Bundle();
            bundle.putBoolean("DUAL_SIM_TUTORIAL", true);
            ThemeUtils.restartMainActivity(this, bundle);
        } else {
            ThemeUtils.restartMainActivity(this, this);
        }

        // Re-reads the saved flag so the switch, its title and featureEnabled match what was just
        // stored.
        updateSwitchState();
    }

    private void setupEditButton(final View prSiminfoView,
                                 final String prAccountID,
                                 final int prDialogTitle) {
        final View editButton = prSiminfoView.findViewById(R.id.sphere_edit_button_id);
        editButton.setOnClickListener(v -> {
            // The current name is read at click time, so a rename made earlier in this session is
            // used as the dialog's starting text.
            DualSimManager dualSimManager = DualSimManager.getInstance(DualSimSettingsActivity.this);

            String accountName;

            if ("sim_1".equals(prAccountID)) {
                accountName = dualSimManager.getSim1AccountName();
            } else {
                accountName = dualSimManager.getSim2AccountName();
            }

            // Show the dialog
            final DialogBuilder editDialog = new DialogBuilder(DualSimSettingsActivity.this);
            editDialog.setTitle(prDialogTitle);
            // Captured so the input callback can compare against the name shown when the dialog
            // opened, which may be the default string resource.
            final String finalAccountName = accountName;
            editDialog.setInput(accountName, InputType.TYPE_CLASS_TEXT, prNewName -> {

                // The trimmed input is what gets checked and saved. For example, "   " becomes
                // empty and is ignored, and "Work " equals an existing "Work" and is ignored.
                final String newName = prNewName.trim();

                if (TextUtils.isEmpty(newName)) {
                    // Don't change name if a name was not entered
                    // (or it's just whitespaces)
                    return;
                }

                if (finalAccountName.equals(newName)) {
                    // Don't change name if it hasn't changed
                    return;
                }

                // The panel's text is updated directly, without rebuilding the sphere view.
                final TextView textView = (TextView) prSiminfoView.findViewById(R.id.sphere_name_id);
                textView.setText(newName);

                // The new name is saved in three places: DualSimManager (which also clears the
                // AccountDisplay cache), the SphereManager sphere name, and a local broadcast to
                // the sphere action bar.
                if ("sim_1".equals(prAccountID)) {
                    dualSimManager.setSim1AccountName(newName);
                } else {
                    dualSimManager.setSim2AccountName(newName);
                }

                SphereManager.getInstance().setNameFor(prAccountID, newName);
                SphereActionBarController.sendUpdateBroadcast(LocalBroadcastManager.getInstance(DualSimSettingsActivity.this));

            }, null);
            // Limits the typed name to 15 characters.
            editDialog.setMaxLength(15);
            editDialog.showKeyboard();
            editDialog.setPositiveButton(android.R.string.ok, null);
            editDialog.setNegativeButton(android.R.string.cancel, null);
            resourceReleaser = editDialog.build();
            resourceReleaser.show();
        });
    }

    private void setupThemeButton(final View prSiminfoView, final String prPreviewThemeId) {
        final FrameLayout themeChoiceButton = (FrameLayout) prSiminfoView.findViewById(R.id.sphere_theme_choice_button_id);

        if (MultiServiceConfig.getInstance().themeService.isEnabled()) {
            // featureEnabled is read only once, when this runs in onCreate. A button that is
            // disabled at that point gets no click listener.
            themeChoiceButton.setEnabled(featureEnabled);

            if (featureEnabled) {
                themeChoiceButton.setOnClickListener(prNewLabelButtonView -> {
                    SphereManager sphereManager = SphereManager.getInstance();
                    // If the chosen sphere is not current, the app switches to it behind a
                    // switching dialog and then restarts with EXTRA_RESTARTED_AFTER_THEME_CHANGE.
                    // If it is already current, the theme chooser opens directly.
                    if (!sphereManager.getCurrentSphere().getId2().equals(prPreviewThemeId)) {
                        switchingDialog = SphereRegistrar.createSwitchingDialog(this);
                        switchingDialog.show();
                        sphereManager.switchSphere(this, prPreviewThemeId,
                                () -> {
                                    // the aim was to change theme, not just activate the sphere, so we send
                                    // a bundle to say that we should go to ThemesChoiceActivity after the restart
                                    final Bundle bundle = new Bundle();
                                    bundle.putBoolean("EXTRA_RESTARTED_AFTER_THEME_CHANGE", true);
                                    ThemeUtils.restartMainActivity(this, bundle, this);
                                });

                    } else {
                        // no need to switch themes, just show the ThemesChoiceActivity
                        Intent themeIntent = new Intent(this, ThemesChoiceActivity.class);
                        startActivity(themeIntent);
                    }
                });
            }
        } else {
            // The whole theme button is hidden when the theme service is disabled, whatever the
            // state of the dual SIM feature.
            themeChoiceButton.setVisibility(View.GONE);
        }
    }
}
