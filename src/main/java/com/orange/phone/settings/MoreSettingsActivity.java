/*
 * Builds the "more settings" screen: a switch for the accessible call screen, an optional switch
 * for the antispam banner, and items to activate or deactivate extra services. Preference
 * listeners that send analytics events are registered in onCreate and removed in onDestroy, and
 * the multi-service listener is attached only between onResume and onPause. fillItems decides
 * which items appear from the multi-service and terms-and-conditions state, and onItemClick routes
 * the two service items by their ids.
 */
package com.orange.phone.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.FragmentDialog;
import com.orange.phone.firstuse.SlideShowActivity;
import com.orange.phone.multiservice.FeatureToggler;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceEventListener;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.settings.widget.SettingsItem;
import com.orange.phone.settings.widget.SwitchItem;
import com.orange.phone.spam.SpamProtectionSettings;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.widget.snackbar.SnackbarManager;

import java.util.List;

public class MoreSettingsActivity extends OD_HeaderPreferenceActivity {

    /**
     * Sends an ON or OFF analytics event when the accessible call screen preference changes;
     * values that are not Boolean are ignored.
     */
    private final PrefChangeCallback accessibleCallScreenListener = (key, newValue) -> {
        if (newValue instanceof Boolean) {
            Analytics.getInstance().trackEvent(MoreSettingsActivity.this,
                    (boolean) newValue ?
                            CoreTag.Event.INCOMING_CALLS_ACCESSIBILITY_TOGGLE_TO_ON :
                            CoreTag.Event.INCOMING_CALLS_ACCESSIBILITY_TOGGLE_TO_OFF);
        }
    };

    /**
     * Tracks changes to the antispam banner preference; values that are not Boolean are ignored.
     */
    private final PrefChangeCallback antispamBannerListener = (key, newValue) -> {
        if (newValue instanceof Boolean) {
            if ((boolean) newValue){
                Analytics.getInstance().trackEvent(MoreSettingsActivity.this, CoreTag.Event.DO_NOT_SHOW_ANTISPAM_BANNER_ACTIVATE);
            }else {
                // When the banner is allowed again, its snackbar timer is reset before the
                // deactivation event is sent.
                SpamProtectionSettings settings = SpamProtectionSettings.getInstance(MoreSettingsActivity.this);
                settings.resetSnackbarTimer();
                Analytics.getInstance().trackEvent(MoreSettingsActivity.this, CoreTag.Event.DO_NOT_SHOW_ANTISPAM_BANNER_DEACTIVATE);
            }
        }
    };

    /**
     * Attached in onResume and removed in onPause, so service events reach the screen only while
     * it is in the foreground.
     */
    private ServiceEventListener serviceListener = new MoreSettingsMultiServiceListener(this);

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_MORE;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showTitleRes(R.string.settings_moreSettings_title);

        UserSettingsManager manager = UserSettingsManager.getInstance();
        // These registrations last for the activity's whole life and are matched by the removals
        // in onDestroy.
        manager.registerListenerForAccessibleCallScreen(accessibleCallScreenListener);
        manager.registerListenerForAntispamBanner(antispamBannerListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UserSettingsManager manager = UserSettingsManager.getInstance();
        manager.removeListener(accessibleCallScreenListener);
        manager.removeListener(antispamBannerListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent that carries this extra only shows the activation snackbar over the content
        // view; the item list is not rebuilt here.
        if (intent != null && intent.hasExtra("EXTRA_NEW_SERVICES_ACCEPTED")) {
            View parentView = findViewById(android.R.id.content);
            SnackbarManager.showMessage(parentView,
                    getString(R.string.availableService_activated_snackbar));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MultiServiceConfig.getInstance().removeListener(serviceListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MultiServiceConfig.getInstance().addListener(serviceListener);
    }

    @Override
    public void fillItems(List items) {
        MultiServiceConfig multiService = MultiServiceConfig.getInstance();
        UserSettingsManager manager = UserSettingsManager.getInstance();
        // This switch is always added, and it reads and writes the cached accessible call screen
        // preference.
        CachedBooleanPreference accessibleCallScreenPref = manager.getAccessibleCallScreenPreference();

        SwitchItem accessibleCallScreenSwitchItem = new SwitchItem(accessibleCallScreenPref);
        // The id is what onItemClick compares against.
        accessibleCallScreenSwitchItem.id = 2131362904L;
        accessibleCallScreenSwitchItem.titleResId = R.string.settings_accessible_call_screen;
        accessibleCallScreenSwitchItem.summaryResId = R.string.settings_accessible_call_screen_summary;
        items.add(accessibleCallScreenSwitchItem);

        // The banner switch is shown only while the antispam service is off.
        if (!multiService.antispamService.isEnabled()) {
            CachedBooleanPreference antispamBannerPref = manager.getAntispamBannerPreference();

            SwitchItem antispamBannerSwitchItem = new SwitchItem(antispamBannerPref);
            antispamBannerSwitchItem.id = 2131362939L;
            antispamBannerSwitchItem.titleResId = R.string.settings_more_do_not_show_antispam_banner;
            items.add(antispamBannerSwitchItem);
        }


        TermsAndConditionsManager termsManager = TermsAndConditionsManager.getInstance();
        // The terms item is offered only when the current terms version has not been accepted and
        // the first-use flow is not going to show them.
        boolean showTermsAndConditions = !termsManager.hasAcceptedCurrentVersion() &&
                !termsManager.shouldShowFirstUse(this);
        // For example, with the service active, one enabled service, none available or pending,
        // and the terms accepted, only the deactivate item is added below.
        if ((multiService.isActive() || multiService.isUserDisabled() || showTermsAndConditions)) {
            boolean hasEnabledService = multiService.hasEnabledService();
            boolean hasAvailableService = multiService.hasAvailableService();
            boolean hasServiceToAccept = multiService.hasActiveService();

            if (hasEnabledService || hasAvailableService || hasServiceToAccept || showTermsAndConditions) {

                // The activate item appears if there is anything to turn on or any terms to
                // accept, and onItemClick checks these cases again in turn.
                if (hasAvailableService || hasServiceToAccept || showTermsAndConditions) {
                    SettingsItem activateAdditionalFeatureItem = new SettingsItem();
                    activateAdditionalFeatureItem.id = 2131362905L;
                    activateAdditionalFeatureItem.titleResId = R.string.settings_activate_additional_features;
                    activateAdditionalFeatureItem.summary = getString(R.string.settings_activate_additional_features_summary);
                    items.add(activateAdditionalFeatureItem);

                }

                // The deactivate item is independent of the activate item, so both can appear
                // together.
                if(hasEnabledService) {

                    SettingsItem deactivateAdditionalFeatureItem = new SettingsItem();
                    deactivateAdditionalFeatureItem.id = 2131362908L;
                    deactivateAdditionalFeatureItem.titleResId = R.string.settings_deactivate_additional_features;
                    items.add(deactivateAdditionalFeatureItem);
                }
            }
        }
    }

    @Override
    protected void onItemClick(long id) {
        MultiServiceConfig multiService = MultiServiceConfig.getInstance();
        // Checks are made in order: first the slideshow for available services, then the terms
        // popup, then reactivation; if none applies the click does nothing.
        if (id == 2131362905L) {
            if (multiService.hasAvailableService()) {
                Intent intent = new Intent(this, SlideShowActivity.class);
                // Both extras tell the slideshow that it was opened from the more settings screen.
                intent.putExtra("EXTRA_COMING_FROM_SETTINGS", true);
                intent.putExtra("EXTRA_COMING_FROM_MORE_SETTINGS", true);
                startActivity(intent);
            }else {
                TermsAndConditionsManager termsManager = TermsAndConditionsManager.getInstance();
                // Terms that have not been accepted take priority over reactivating services that
                // are already active.
                if (!termsManager.hasAcceptedCurrentVersion()) {
                    termsManager.showPopup(this);
                }else if (multiService.hasActiveService()) {
                    // Turns the active services back on and confirms this with the same snackbar
                    // used in onNewIntent.
                    FeatureToggler.reactivateAllFeatures(this);
                    View parentView = findViewById(android.R.id.content);
                    SnackbarManager.showMessage(parentView,
                            getString(R.string.availableService_activated_snackbar));
                }
            }
        }else if (id == 2131362908L) {
            // Only analytics enabled: deactivate directly, otherwise ask the user first
            if (!multiService.analyticsService.isEnabled() || multiService.antispamService.isEnabled() ||
                    multiService.premiumNumberService.isEnabled() ||
                            multiService.reverseDirectoryService.isEnabled()) {
                FragmentDialog.showDeactivateDialog(getFragmentManager());

            } else {
                FeatureToggler.deactivateAllFeatures(this);
            }

        }
    }
}
