/*
 * Builds the call-blocking settings screen as a list of items and attaches analytics tracking to
 * three of its switches. onCreate registers three preference-change listeners with the shared
 * UserSettingsManager, and onDestroy removes the same listener objects, so they are held in final
 * fields rather than created per call. fillItems adds the block-list link first. The report-based
 * blocking switches follow only when the antispam service is enabled. Then come the private-call,
 * unknown-number, notification, history and voicemail-prevention switches. toggleSwitch stops the
 * voicemail-prevention switch while overlay mode is on and asks the user to turn overlay mode off
 * first, and a block_country extra on the launching intent opens the blocked list at once.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.block.BlockedListActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.settings.widget.SectionHeaderItem;
import com.orange.phone.settings.widget.SettingsItem;
import com.orange.phone.settings.widget.SwitchItem;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.widget.SwitchView;

import java.util.List;

public class CallBlockingSettingsActivity extends OD_HeaderPreferenceActivity {

    /**
     * Reports the new value of the incoming unknown-number blocking preference as an analytics
     * attribute; the key argument is not used.
     */
    private final PrefChangeCallback incomingBlockListener = (k, v) -> Analytics.getInstance()
            .trackAttribute(
                    this,
                    CoreTag.Attribute.INCOMING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE,
                    v);
    /**
     * Same as the incoming listener, but reports the outgoing unknown-number blocking value under
     * its own attribute.
     */
    private final PrefChangeCallback outgoingBlockListener = (k, v) -> Analytics.getInstance()
            .trackAttribute(
                    this,
                    CoreTag.Attribute.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_TOGGLE_SETTINGS_STATE,
                    v);

    /**
     * Listener on Reception Prevention of answer of calls preferences Set tagging on activation of
     * this feature if value is true or deactivation if value is false
     */
    private final PrefChangeCallback endCallsListener = (k, v) -> {
        // A value that is not a Boolean, including null, tracks nothing.
        if (v instanceof Boolean) {
            boolean mustTag;
            mustTag = (Boolean) v;
            // True sends the activation event and false sends the deactivation event, so each
            // change of the switch produces exactly one event.
            if (mustTag) {
                Analytics.getInstance()
                        .trackEvent(
                                this,
                                CoreTag.Event.ACTIVATE_ANSWER_END_CALLS_AUTOMATICALLY_TO_PREVENT_VOICEMESSAGES);
            } else {
                Analytics.getInstance()
                        .trackEvent(
                                this,
                                CoreTag.Event.DEACTIVATE_ANSWER_END_CALLS_AUTOMATICALLY_TO_PREVENT_VOICEMESSAGES);
            }
        }
    };

    /**
     * Opens the blocked list when the launching intent carries block_country set to true; a
     * missing or false extra does nothing.
     */
    private void handleBlockCountryIntent() {
        Intent i = getIntent();

        // getExtras is null when the intent carries no extras at all, so the boolean lookup is
        // skipped in that case.
        if (null != i.getExtras()) {
            boolean isBlockCountry = i.getBooleanExtra("block_country", false);
            // The extra is removed before the list is started, so a later call with the same
            // intent object does not open the list a second time.
            if (isBlockCountry) {
                // Consume the extra
                i.removeExtra("block_country");
                // then going to blocked contacts settings
                Intent blockListIntent = new Intent(this, BlockedListActivity.class);
                startActivity(blockListIntent);
            }
        }
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_CALL_BLOCKING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showTitleRes(R.string.settings_callBlocking_title);

        // These exact field instances are passed to removeListener in onDestroy; registering fresh
        // lambdas here would leave them registered after the activity is gone.
        final UserSettingsManager sm = UserSettingsManager.getInstance();
        sm.registerListenerForBlockNumbersNotInAddressBook(incomingBlockListener);
        sm.registerListenerForBlockNumbersNotInAddressBookForOutgoingCalls(outgoingBlockListener);
        // Reception Prevention of answer of calls toggle setting
        sm.registerListenerForPreventVoicemailReception(endCallsListener);

        // Runs after the title and listeners are set up, so this screen sits below the blocked
        // list in the back stack when the list is opened.
        handleBlockCountryIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final UserSettingsManager sm = UserSettingsManager.getInstance();
        // Each listener registered in onCreate is removed here, keeping registrations paired one
        // to one.
        sm.removeListener(incomingBlockListener);
        sm.removeListener(outgoingBlockListener);
        // Reception Prevention of answer of calls toggle setting
        sm.removeListener(endCallsListener);
    }

    /**
     * Items are appended in the order they are built here, and the ids set on them are what
     * toggleSwitch compares against, as it does for the voicemail-prevention switch.
     */
    @Override
    protected void fillItems(final List<SettingsItem> items) {
        // One variable is reused for every item; each assignment creates a new object, so earlier
        // entries in the list are not affected.
        SettingsItem item;

        item = new SettingsItem();
        item.id = R.id.settingsCallBlocking_blockList;
        item.titleResId = R.string.settingsCallBlocking_blockList_title;
        item.summary = getString(R.string.settingsCallBlocking_blockList_summary);
        item.intent = new Intent(this, BlockedListActivity.class);

        items.add(item);

        final MultiServiceConfig msConfig = MultiServiceConfig.getInstance();
        final UserSettingsManager sm = UserSettingsManager.getInstance();

        // When the antispam service is enabled, two section headers, four report switches and the
        // top spam list switch are added; when it is disabled, the screen starts straight at the
        // private-calls switch.
        if (msConfig.antispamService.isEnabled()) {
            SettingsItem header = new SectionHeaderItem();
            header.id = R.id.settingCallBlocking_myReportsCategoryTitle;
            header.titleResId = R.string.settingCallBlocking_category_block_my_reports;
            items.add(header);

            final CachedBooleanPreference blockMyMaliciousReportsPref =
                    sm.getAutomaticallyBlockMyMaliciousReportsPreference();
            // Each SwitchItem is constructed around the CachedBooleanPreference it represents,
            // taken from UserSettingsManager.
            item = new SwitchItem(blockMyMaliciousReportsPref);
            item.id = R.id.settingCallBlocking_block_malicious_reports_my_reports;
            item.titleResId = R.string.settingsCallBlocking_block_malicious_reports_title;
            item.altLayout = true;
            items.add(item);

            final CachedBooleanPreference blockMyTelemarketingReportsPref =
                    sm.getAutomaticallyBlockMyTelemarketingReportsPreference();
            item = new SwitchItem(blockMyTelemarketingReportsPref);
            item.id = R.id.settingCallBlocking_block_telemarketing_reports_my_reports;
            item.titleResId =
                    R.string.settingsCallBlocking_block_telemarketing_reports_title;
            item.altLayout = true;
            items.add(item);

            header = new SectionHeaderItem();
            header.id = R.id.settingCallBlocking_communityReportsCategoryTitle;
            header.titleResId = R.string.settingCallBlocking_category_block_community_reports;
            items.add(header);

            final CachedBooleanPreference blockCommunityMaliciousReportsPref =
                    sm.getAutomaticallyBlockCommunityMaliciousReportsPreference();
            // Community switches reuse the same title strings as the personal-report switches;
            // only the ids and the section header above them differ.
            item = new SwitchItem(blockCommunityMaliciousReportsPref);
            item.id = R.id.settingCallBlocking_block_malicious_reports_community_reports;
            item.titleResId = R.string.settingsCallBlocking_block_malicious_reports_title;
            item.altLayout = true;
            items.add(item);

            final CachedBooleanPreference blockCommunityTelemarketingReportsPref =
                    sm.getAutomaticallyBlockCommunityTelemarketingReportsPreference();
            item = new SwitchItem(blockCommunityTelemarketingReportsPref);
            item.id = R.id.settingCallBlocking_block_telemarketing_reports_community_reports;
            item.titleResId = R.string.settingsCallBlocking_block_telemarketing_reports_title;
            item.altLayout = true;

            items.add(item);

            final CachedBooleanPreference topSpamListPref =
                    TopSpamListPrefs.getInstance().getEnabledPreference();
            // The top spam list preference comes from TopSpamListPrefs instead of
            // UserSettingsManager and, unlike the four report switches, leaves altLayout unset.
            item = new SwitchItem(topSpamListPref);
            item.id = R.id.settingCallBlocking_TopSpamList;
            item.titleResId = R.string.settingsTopSpamListEnable_title;

            items.add(item);
        }

        // The preference variable is reused for each remaining switch, each time with a new
        // SwitchItem.
        CachedBooleanPreference preference = sm.getCallBlockAnonymousPreference();
        item = new SwitchItem(preference);
        item.id = R.id.settingsCallBlocking_blockPrivateCalls;
        item.titleResId = R.string.settingsCallBlocking_blockPrivateCalls_title;

        items.add(item);

        SettingsItem header = new SectionHeaderItem();
        header.id = R.id.settingCallBlocking_categoryTitle;
        header.titleResId = R.string.settingCallBlocking_category_block_unknown_numbers;

        items.add(header);

        preference = sm.getBlockNumbersNotInAddressBookPreference();
        item = new SwitchItem(preference);
        item.id = R.id.settingCallBlocking_block_unknown_numbers_incoming;
        item.titleResId = R.string.settingCallBlocking_block_unknown_numbers_incoming;
        item.altLayout = true;
        items.add(item);

        preference = sm.getBlockNumbersNotInAddressBookForOutgoingCallsPreference();
        item = new SwitchItem(preference);
        item.id = R.id.settingCallBlocking_block_unknown_numbers_outgoing;
        item.titleResId = R.string.settingCallBlocking_block_unknown_numbers_outgoing;
        item.altLayout = true;
        // The outgoing switch is disabled while overlay mode is active; the state is read only
        // when the list is filled, so a later overlay change shows after the list is rebuilt.
        item.disabled = UserSettingsManager.getInstance().isOverlayModeActivated();
        items.add(item);

        preference = sm.getCallBlockNotificationPreference();
        item = new SwitchItem(preference);
        item.id = R.id.settingsCallBlocking_blockedCallsNotification;
        item.titleResId = R.string.settingsCallBlocking_blockedCallsNotification_title;
        item.summaryResId = R.string.settingsCallBlocking_blockedCallsNotification_summary;

        items.add(item);

        preference = sm.getCallBlockHistoryPreference();
        item = new SwitchItem(preference);
        item.id = R.id.settingsCallBlocking_blockedCallsDisplayed;
        item.titleResId = R.string.settingsCallBlocking_blockedCallsDisplayed_title;
        item.summaryResId = R.string.settingsCallBlocking_blockedCallsDisplayed_summary;

        items.add(item);

        // Reception Prevention of answer of calls toggle setting
        preference = sm.getPreventVoicemailReceptionPreference();
        item = new SwitchItem(preference);
        item.id = R.id.settingsCallBlocking_prevent_voicemail_reception;
        item.titleResId = R.string.settingsCallBlocking_prevent_voicemail_reception_title;
        item.summaryResId = R.string.settingsCallBlocking_prevent_voicemail_reception_description;
        // Voicemail-prevention is shown disabled on devices that DeviceUtil.isInModelList reports
        // as matching.
        item.disabled = DeviceUtil.isInModelList(this);

        items.add(item);
    }

    /**
     * Returns the dialog without showing it, so the caller must call show; its single OK button
     * has no action attached.
     */
    public static Dialog2 createBlockedOutgoingDialog(Context context) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.blocked_outgoing_calls_dialog_title);
        builder.setPositiveButton(R.string.btn_ok, null);
        return builder.create();
    }

    @Override
    protected void toggleSwitch(final long id, final SwitchView switchView) {
        // Only the voicemail-prevention switch is intercepted, and only while overlay mode is on;
        // every other toggle goes straight to the base class.
        if (id == R.id.settingsCallBlocking_prevent_voicemail_reception) {
            if (UserSettingsManager.getInstance().isOverlayModeActivated()) {
                DialogBuilder builder = new DialogBuilder(this);
                builder.setMessage(R.string.settings_callBlocking_voicemail_reception_prevention_not_compatible_overlay);
                builder.setPositiveButton(R.string.deactivate_and_continue_btn,
                        () -> {
                            OverlayModeManager.getInstance(this).setEnabled(false);
                            super.toggleSwitch(id, switchView);
                        });
                // Declining leaves both overlay mode and the switch unchanged;
                // setCancelable(false) means back or an outside tap cannot dismiss the dialog
                // without a choice.
                builder.setNegativeButton(R.string.generic_popup_btn_NO, null);
                builder.setCancelable(false);
                // Kept in resourceReleaser so the base activity can reach the dialog that is showing.
                resourceReleaser = builder.create();
                resourceReleaser.show();
                // Returning here skips the base toggle, so the switch changes only through the
                // confirm button.
                return;
            }
        }
        super.toggleSwitch(id, switchView);
    }
}
