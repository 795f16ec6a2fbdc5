/*
 * Top-level settings screen that fills its rows from service and feature state in fillItems,
 * routes row clicks to sub-screens by fixed row id, and forwards launch extras to the matching
 * sub-screen. Listeners on MultiServiceConfig and UpdateInfoStore are added in onResume and
 * removed in onPause. When the update store reports a mandatory update, a banner with a store link
 * replaces the multiservice header, and the update listener also rebuilds the row list.
 */
package com.orange.phone.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.android.voicemail.VoicemailClient;
import com.orange.companion.CompanionPlugin;
import com.orange.companion.SettingEntry;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.multiservice.UpdateInfoStore;
import com.orange.phone.multiservice.UpdateListener;
import com.orange.phone.settings.dualsim.DualSimSettingsActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceEventListener;
import com.orange.phone.settings.voicemail.VoicemailSettingsPreferenceActivity;
import com.orange.phone.settings.widget.IconItem;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.settings.widget.SettingsItem;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.themes.activity.ThemesChoiceActivity;
import com.orange.phone.themes.activity.ThemesManager;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.widget.snackbar.SnackbarManager;

import java.util.List;

public class DialerSettingsActivity extends OD_HeaderPreferenceActivity {

    /**
     * Holds this activity; added to MultiServiceConfig only in the non-mandatory branch of
     * onResume and removed in onPause.
     */
    private ServiceEventListener serviceListener = new DialerSettingsMultiServiceListener(this);

    /**
     * Handles only the first matching flag, in the order below, and removes it from the activity's
     * intent before forwarding, so later reads of getIntent no longer see it.
     */
    private void handleIntentExtras() {
        final Intent intent = getIntent();
        // An intent without extras opens no sub-screen.
        if (intent.getExtras() == null) return;

        if (intent.getBooleanExtra("themes", false)) {
            intent.removeExtra("themes");
            startActivity(new Intent(this, ThemesChoiceActivity.class));
        } else if (intent.getBooleanExtra("ringtones", false)) {
            // Ringtones and do-not-disturb both go to CallSettingsActivity, which gets the same
            // flag so it can open the matching section.
            intent.removeExtra("ringtones");
            final Intent startRingtonesSettingsActivity = new Intent(this, CallSettingsActivity.class);
            startRingtonesSettingsActivity.putExtra("ringtones", true);
            startActivity(startRingtonesSettingsActivity);
        } else if (intent.getBooleanExtra("dnd", false)) {
            intent.removeExtra("dnd");
            final Intent startCallSettingsActivity = new Intent(this, CallSettingsActivity.class);
            startCallSettingsActivity.putExtra("dnd", true);
            startActivity(startCallSettingsActivity);
        } else if (intent.getBooleanExtra("service_deactivated", false)) {
            intent.removeExtra("service_deactivated");
            // This flag opens More settings without forwarding anything.
            startActivity(new Intent(this, MoreSettingsActivity.class));
        } else if (intent.getBooleanExtra("overlay", false)) {
            // Overlay and floating call button both go to DisplayOptionsSettingsActivity with
            // their flag passed on.
            intent.removeExtra("overlay");
            final Intent startDisplayOptionsSettingsActivity = new Intent(this, DisplayOptionsSettingsActivity.class);
            startDisplayOptionsSettingsActivity.putExtra("overlay", true);
            startActivity(startDisplayOptionsSettingsActivity);
        } else if (intent.getBooleanExtra("floating_call_btn", false)) {
            intent.removeExtra("floating_call_btn");
            final Intent startDisplayOptionsSettingsActivity = new Intent(this, DisplayOptionsSettingsActivity.class);
            startDisplayOptionsSettingsActivity.putExtra("floating_call_btn", true);
            startActivity(startDisplayOptionsSettingsActivity);
        } else if (intent.getBooleanExtra("block_country", false)) {
            intent.removeExtra("block_country");
            final Intent startCallBlockingSettingsActivity = new Intent(this, CallBlockingSettingsActivity.class);
            startCallBlockingSettingsActivity.putExtra("block_country", true);
            startActivity(startCallBlockingSettingsActivity);
        }
    }

    /**
     * Resets both flags read by the theme row's second condition in fillItems.
     */
    private void clearNewBadges() {
        ThemePreferences.getInstance().setShouldMakeThemesMoreVisible(false);
        FakeDialerSettings.getInstance().setFakeSevenDaysPassed(false);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showTitleRes(R.string.mainNav_settings_menuOptions);
        // Runs after the title is set, so the sub-screen starts on top of a titled settings
        // screen.
        handleIntentExtras();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the new-services extra is handled here; the new intent is not passed to
        // handleIntentExtras, so its other flags open nothing.
        if (intent == null || !intent.hasExtra("EXTRA_NEW_SERVICES_ACCEPTED")) {
            return;
        }
        SnackbarManager.showMessage(findViewById(android.R.id.content), getString(R.string.availableService_activated_snackbar));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button behaves like back; any other item returns false.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume; the service listener is removed even when the mandatory-update branch
        // never added it.
        MultiServiceConfig.getInstance().removeListener(serviceListener);
        UpdateInfoStore.getInstance(this).removeListener(availabilityListener);
    }

    /**
     * Reacts only when the update becomes mandatory: shows the banner and rebuilds the rows
     * through populateList.
     */
    private UpdateListener availabilityListener = () -> {
        if (UpdateInfoStore.getInstance(DialerSettingsActivity.this).isMandatoryUpdate()) {
            showServiceBanner();
            populateList();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        UpdateInfoStore updateInfoStore = UpdateInfoStore.getInstance(DialerSettingsActivity.this);
        updateInfoStore.addListener(availabilityListener);
        // A mandatory update takes priority: the banner is shown and the multiservice listener and
        // header are skipped.
        if (updateInfoStore.isMandatoryUpdate()) {
            showServiceBanner();
        }
        else {
            MultiServiceConfig mc = MultiServiceConfig.getInstance();
            mc.addListener(serviceListener);
            // The header warns that multiservice is not loaded while it is active but its first
            // configuration is not done; otherwise it is set with false and no resource (-1).
            if (mc.isActive() && !mc.isFirstConfigDone()) {
                setHeaderText(true, R.string.settings_footer_multiserviceNotLoaded);
            } else {
                setHeaderText(false, -1);
            }
        }
    }

    private void showServiceBanner() {
        View.OnClickListener mandatoryUpdateActionListener = view -> AppHelper.openStoreListing(DialerSettingsActivity.this);
        // A deprecated alias service switches to the end-of-life texts; either way the action
        // opens the app's store listing.
        boolean isEndOfLifeDate = MultiServiceConfig.getInstance().aliasService.isDeprecated();
        setBanner(isEndOfLifeDate ? R.string.alias_service_no_more_available_1 : R.string.settings_header_updateAvailableMessage,
                isEndOfLifeDate ? R.string.alias_service_no_more_available_2 : R.string.settings_header_updateAvailableAction, mandatoryUpdateActionListener);
    }

    /**
     * Rows are added in this order: themes, plugin entries, dual SIM, display, call blocking,
     * call, voicemail, alias rows, more; most are conditional, but display, call and more are
     * always present.
     */
    @Override
    public void fillItems(List<SettingsItem> container) {

        // The theme row is added only while the theme service is enabled.
        if (MultiServiceConfig.getInstance().themeService.isEnabled()) {
            SettingsItem item = new IconItem(R.drawable.ic_settings_theme);
            item.id = ROW_ID_THEMES;
            Intent intent = new Intent(this, ThemesChoiceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // show the "New" badge when required, otherwise clear the badge flags once the themes screen was already displayed
            if (ThemeUtils.shouldShowAvatarFullscreen() || ThemesManager.hasUnavailableThemes()) {
                item.iconResId = R.drawable.ic_new;
                clearNewBadges();
            } else if (ThemePreferences.getInstance().shouldMakeThemesMoreVisible() && ThemePreferences.getInstance().isThemesChoiceScreenAlreadyDisplayed() ||
                    FakeDialerSettings.getInstance().isFakeSevenDaysPassed() && ThemePreferences.getInstance().isThemesChoiceScreenAlreadyDisplayed()) {
                clearNewBadges();
            }
            item.intent = intent;
            item.titleResId = R.string.myTelephone_chooseATheme;
            item.summary = getString(R.string.myTelephone_chooseATheme_summary);
            container.add(item);
        }

        // add settings from plugins
        List<SettingEntry> entries = CompanionPlugin.getSettingEntries(this);
        // Each plugin entry becomes a row with no id, so it matches none of the onItemClick
        // branches.
        for (SettingEntry entry : entries) {
            final SettingsItem item = new IconItem(R.drawable.ic_plugins);
            item.intent = entry.getIntent();
            Intent intent = entry.getIntent();
            // setFlags replaces any flags already on the plugin's intent with exclude-from-recents
            // alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            item.intent = intent;
            item.title = entry.getTitle();
            item.summary = entry.getSummary();
            container.add(item);
        }

        // The dual-SIM row is listed only when Sphere is ready; it has no intent and is opened
        // through onItemClick.
        boolean isSphereReady = SphereManager.getInstance().isReady();
        if (isSphereReady) {
            SettingsItem item = new IconItem(R.drawable.ic_settings_duosim);
            item.id = ROW_ID_DUOSIM;
            item.titleResId = R.string.mainNav_dualsim_experience_menuOptions;
            container.add(item);
        }

        SettingsItem item = new IconItem(R.drawable.ic_settings_affichage);
        item.id = ROW_ID_DISPLAY;
        item.titleResId = R.string.settings_display_options_title;
        container.add(item);

        // The blocking row appears only when BlockingDialogs says blocking should be offered.
        if (BlockingDialogs.shouldPromptBlock(this)) {
            item = new IconItem(R.drawable.ic_settings_block);
            item.id = ROW_ID_CALL_BLOCKING;
            item.titleResId = R.string.settings_callBlocking_title;
            container.add(item);
        }

        item = new IconItem(R.drawable.ic_settings_call);
        item.id = ROW_ID_CALL;
        item.titleResId = R.string.settings_callSettings_title;
        container.add(item);


        // Voicemail
        List providers = UserSettingsManager.getInstance().getVoicemailsDisplayed();
        // The voicemail row shows when VoicemailClient.isVisualVoicemailSupported() is true or at least one voicemail provider is listed.
        boolean isSystemVoice = VoicemailClient.isVisualVoicemailSupported() ? true : false;
        // Example: with visual voicemail unsupported and an empty provider list, the voicemail row
        // is left out.
        if (isSystemVoice || providers.size() > 0) {
            item = VoicemailSettingsPreferenceActivity.createSettingsItem(this);
            item.id = ROW_ID_VOICEMAIL;
            item.titleResId = R.string.settings_voicemail_title;
            container.add(item);
        }

        // Alias rows are appended by AliasManager, just before the More row.
        AliasManager.getInstance().addMenuItems(this, container);

        item = new IconItem(R.drawable.ic_settings_more);
        item.id = ROW_ID_MORE;
        item.titleResId = R.string.settings_moreSettings_title;
        container.add(item);
    }

    @Override
    protected void onItemClick(long id) {
        // ROW_ID_THEMES and ROW_ID_VOICEMAIL have no branch here, so clicks on those rows start
        // nothing from this method.
        if (id == ROW_ID_DUOSIM) {
            startActivity(new Intent(this, DualSimSettingsActivity.class));
        } else if (id == ROW_ID_DISPLAY) {
            startActivity(new Intent(this, DisplayOptionsSettingsActivity.class));
        } else if (id == ROW_ID_CALL_BLOCKING) {
            startActivity(new Intent(this, CallBlockingSettingsActivity.class));
        } else if (id == ROW_ID_CALL) {
            startActivity(new Intent(this, CallSettingsActivity.class));
        } else if (id == ROW_ID_MORE) {
            startActivity(new Intent(this, MoreSettingsActivity.class));
        }
    }

    /**
     * Row ids must stay distinct because onItemClick tells rows apart by comparing them.
     */
    private static final long ROW_ID_THEMES = 2_131_362_928L;
    private static final long ROW_ID_DISPLAY = 2_131_362_929L;
    private static final long ROW_ID_CALL_BLOCKING = 2_131_362_909L;
    private static final long ROW_ID_CALL = 2_131_362_926L;
    private static final long ROW_ID_VOICEMAIL = 2_131_362_947L;
    private static final long ROW_ID_DUOSIM = 2_131_362_940L;
    private static final long ROW_ID_MORE = 2_131_362_942L;
}
