/*
 * Builds the display options list and reacts to taps and switch toggles on it. The floating call
 * button and overlay mode both need permission to draw over other apps. When that permission is
 * missing, the wanted feature is saved as the pending request in DialerPreferences and the system
 * permission screen opens with request code 5469 or 10039. onActivityResult rechecks the
 * permission after a delay and turns the feature on. onResume aligns the stored switch states with
 * the real permission and clears the pending request. Turning overlay mode on passes through a
 * chain of incompatibility dialogs and always switches the floating call button off.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import common.contacts.base.shared.preference.ContactDisplayPreferences;
import common.notification.helper.NotificationPermissionHelper;

import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.labs.dialler.R;
import com.orange.phone.VersionMigration;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.contact.ContactAccounts;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.dnd.DoNotDisturbManager;
import com.orange.phone.settings.widget.ChoiceItem;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.settings.widget.SettingsItem;
import com.orange.phone.settings.widget.SwitchItem;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.VersionUtils;
import com.orange.phone.widget.SwitchView;

import java.util.List;

/**
 * Manages Display Options settings
 */
public class DisplayOptionsSettingsActivity extends OD_HeaderPreferenceActivity {

    private static final String TAG = DisplayOptionsSettingsActivity.class.getSimpleName();

    /**
     * Besides enabling overlay mode, blocking settings are reset whenever BlockingDialogs reports
     * that no block prompt is needed.
     */
    private void enableOverlayMode() {
        OverlayModeManager.getInstance(this).setEnabled(true);
        if(!BlockingDialogs.shouldPromptBlock(this)) {
            BlockingDialogs.resetBlockingSettings(this);
        }
    }

    /**
     * The pending request is recorded before the permission screen opens. That lets onResume turn
     * the button on if permission is granted when the user returns. Code 5469 is the value
     * onActivityResult matches for this feature.
     */
    private void requestFloatingCallButtonPermission() {
        boolean floatingCallBtnPermissionRequired = !PermissionUtils.canDrawOverlays(this);
        if (floatingCallBtnPermissionRequired) {
            DialerPreferences.getInstance().setPendingPermissionRequest(AppSettings.PermissionRequest.FloatingCallButton);
            PermissionUtils.requestOverlayPermission(this, 5469);
        } else {
            setFloatingCallButtonEnabled(true);
        }
    }

    /**
     * True when the app is not a system app. Only in that case does fillItems add the overlay
     * switch and onResume reconcile overlay mode.
     */
    private boolean isOverlayModeUnavailable() {
        return !VersionMigration.isSystemApp(this);
    }

    /**
     * Returns true only when the permission was already held and overlay mode has just been
     * enabled. On false, callers must not flip the switch, because the outcome arrives later
     * through onActivityResult with code 10039 and through onResume.
     */
    private boolean checkOverlayPermission() {
        boolean overlayModePermissionRequired = !PermissionUtils.canDrawOverlays(this);
        if (overlayModePermissionRequired) {
            DialerPreferences.getInstance().setPendingPermissionRequest(AppSettings.PermissionRequest.OverlayMode);
            PermissionUtils.requestOverlayPermission(this, 10039);
        } else {
            enableOverlayMode();
        }
        return !overlayModePermissionRequired;
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_DISPLAY_OPTIONS;
    }

    @Override
    public void fillItems(List<SettingsItem> items) {
        String[] sortListValue = {getString(R.string.settings_display_options_sort_by_given_name), getString(R.string.settings_display_options_sort_by_family_name)};
        final ContactDisplayPreferences contactPreferences = new ContactDisplayPreferences(this);
        int displayPref = contactPreferences.getSortOrder();
        // A sort order of 1 selects the given-name label and any other value selects the
        // family-name label. For example, a stored order of 2 shows the family-name summary.
        String summary = sortListValue[displayPref == 1 ? 0 : 1];

        items.add(new ChoiceItem(R.id.settings_header_display_options_sort_and_display_contacts,
                R.string.settings_display_options_sort_and_display_list_by,
                getString(R.string.settings_display_options_sort_by_comment),
                sortListValue,
                summary,
                (context, which, value) -> {
                    // Index 0 maps to ORDER_PRIMARY and any other index to ORDER_ALTERNATIVE. Sort
                    // order and display order are always set together. The list is then rebuilt so
                    // the summary shows the new choice.
                    int pref = which == 0 ? ContactDisplayPreferences.ORDER_PRIMARY : ContactDisplayPreferences.ORDER_ALTERNATIVE;
                    contactPreferences.setSortOrder(pref);
                    contactPreferences.setDisplayOrder(pref);
                    populateList();
                }));

        SettingsItem contactsFilterItem = new SettingsItem();
        contactsFilterItem.id = R.id.settings_display_options_contact_filter;
        contactsFilterItem.titleResId = R.string.settings_display_options_contact_filter;
        ContactAccounts controller = new ContactAccounts(this);
        UserSettingsManager manager = UserSettingsManager.getInstance();
        // Any hidden account gives the custom summary. With every account visible, the summary
        // depends on whether non-callable contacts are shown.
        contactsFilterItem.summaryResId = controller.isAllVisible() ?
                (manager.isShowNotCallableContacts() ? R.string.settings_display_options_show_not_callable_contacts_summary :
                        R.string.settings_display_options_contact_filter_all)
                : R.string.settings_display_options_contact_filter_custom;
        contactsFilterItem.textColor = R.color.cfont_08;
        // Names the fragment that holds the per-account and non-callable switches.
        contactsFilterItem.fragmentName = ContactFilterSettingsFragment.class.getName();
        items.add(contactsFilterItem);

        CachedBooleanPreference cachedPreference = manager.getShowGroupOfContactsPreference();
        SettingsItem displayGroupsOfContactsItem = new SwitchItem(cachedPreference);
        displayGroupsOfContactsItem.id = R.id.settings_display_options_display_groups_of_contacts;
        displayGroupsOfContactsItem.titleResId = R.string.settings_display_options_group_of_contacts;
        displayGroupsOfContactsItem.summaryResId = R.string.settings_display_options_group_of_contacts_summary;
        items.add(displayGroupsOfContactsItem);

        CachedBooleanPreference cachedFloatingCallButtonPreference = manager.getFloatingCallButtonPreference();
        SettingsItem floatingCallButtonItem = new SwitchItem(cachedFloatingCallButtonPreference);
        floatingCallButtonItem.id = R.id.settings_display_options_floating_call_button;
        floatingCallButtonItem.titleResId = R.string.settings_display_options_floating_call_button;
        floatingCallButtonItem.summaryResId = R.string.settings_display_options_floating_call_button_summary;
        items.add(floatingCallButtonItem);

        UserSettings.StartScreenChoice[] startScreenChoices = UserSettings.StartScreenChoice.values();
        String[] startScreenStrings = new String[startScreenChoices.length];

        // Labels are built in enum declaration order, so a list index, an ordinal and
        // values()[which] all refer to the same choice. For example, a current choice with ordinal
        // 2 shows the third label as its summary.
        int i = 0;
        for (UserSettings.StartScreenChoice choice : startScreenChoices) {
            startScreenStrings[i++] = getString(choice.getResId());
        }

        String startScreenSummary = startScreenStrings[manager.getStartScreenChoice().ordinal()];
        items.add(new ChoiceItem(R.id.settings_header_display_options_default_opening_screen,
                R.string.settings_display_options_default_screen,
                null,
                startScreenStrings,
                startScreenSummary,
                (context, which, value) -> {
                    // which is the tapped index. It is valid for values() because the labels were
                    // built from that same array.
                    manager.setStartScreenChoice(UserSettings.StartScreenChoice.values()[which]);
                    populateList();
                }));

        UserSettings.IncomingCallDisplayChoice[] incomingCallDisplayChoices = UserSettings.IncomingCallDisplayChoice.values();
        String[] accessDefaultAppStrings = new String[incomingCallDisplayChoices.length];

        // Same index-to-ordinal scheme as the start screen choices above.
        int j = 0;
        for (UserSettings.IncomingCallDisplayChoice value : incomingCallDisplayChoices) {
            accessDefaultAppStrings[j++] = getString(value.getResId());
        }

        String accessDefaultAppSummary = accessDefaultAppStrings[manager.getIncomingCallDisplayChoice().ordinal()];
        items.add(new ChoiceItem(R.id.settings_header_display_options_incoming_call_display,
                R.string.settings_display_incoming_call_default_screen,
                null,
                accessDefaultAppStrings,
                accessDefaultAppSummary,
                (context, which, value) -> {
                    manager.setIncomingCallDisplayChoice(UserSettings.IncomingCallDisplayChoice.values()[which]);
                    DefaultScreenPreference prefs = new DefaultScreenPreference(this);
                    // Tracking receives the raw tapped index rather than the enum value.
                    prefs.trackStartScreenChoice(true, which);
                    populateList();
                }));

        SettingsItem manageNotificationsItem = new SettingsItem();
        manageNotificationsItem.id = R.id.settings_display_manage_notifications;
        manageNotificationsItem.titleResId = R.string.settings_display_manage_notification;

        // Oreo and later versions show a different summary text than older versions.
        int manageNotificationRes = VersionUtils.isAtLeastOreo() ? R.string.settings_display_manage_notification_summary_O : R.string.settings_display_manage_notification_summary;
        manageNotificationsItem.summary = getString(manageNotificationRes);
        items.add(manageNotificationsItem);

        CachedBooleanPreference suggestedCallPreference = manager.getSuggestedCallsDisplayPreference();
        SettingsItem suggestedCallItem = new SwitchItem(suggestedCallPreference);
        suggestedCallItem.id = R.id.settings_suggested_calls;
        suggestedCallItem.titleResId = R.string.settings_suggestedCalls_display;
        suggestedCallItem.summaryResId = R.string.settings_suggestedCalls_display_summary;
        items.add(suggestedCallItem);

        // The overlay mode item is only added when the app is not a system app
        if (isOverlayModeUnavailable()) {
            CachedBooleanPreference overlayPreference = manager.getOverlayModeActivationPreference();
            SettingsItem overlayItem = new SwitchItem(overlayPreference);
            overlayItem.id = R.id.settings_overlayMode_display;
            overlayItem.titleResId = R.string.settings_overlayMode_display;
            // The summary string is formatted with the app's alternative name as its argument.
            overlayItem.summary = getString(R.string.settings_overlayMode_display_summary, getString(R.string.app_alternative_name));
            items.add(overlayItem);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // The application context is captured because the permission check runs later, inside the
        // delayed task.
        final Context appContext = getApplicationContext();
        if (requestCode == 5469 || (requestCode == 10039)) {
            // The permission is checked again after a short delay
            new Handler().postDelayed(() -> {
                // If the permission is still missing after 500 ms, nothing changes here. Android
                // calls onActivityResult before onResume, so by the time this runs, onResume has
                // already aligned the switches with the real permission.
                if (PermissionUtils.canDrawOverlays(appContext)) {
                    // Code 5469 belongs to the floating call button. Any other matched code, which
                    // can only be 10039, belongs to overlay mode.
                    if (requestCode == 5469) {
                        UserSettingsManager.getInstance().setFloatingCallButton(true);
                        Analytics.getInstance().trackAttribute(appContext, CoreTag.Attribute.FLOATING_CALL_BUTTON_STATE, true);
                    } else {
                        // overlay mode permission request
                        enableOverlayMode();
                    }
                    populateList();
                }
            }, 500);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleRes(R.string.settings_display_options_title);
    }

    @Override
    protected void onResume() {
        // A switch stays on only if the permission is held and the switch was either already on or
        // was the pending request. For example, a floating button that is on but whose permission
        // was revoked becomes false. A pending FloatingCallButton request with the permission now
        // granted becomes true.
        boolean hasPermission = PermissionUtils.canDrawOverlays(this);
        UserSettingsManager manager = UserSettingsManager.getInstance();
        DialerPreferences prefs = DialerPreferences.getInstance();
        AppSettings.PermissionRequest request = prefs.getPendingPermissionRequest();
        boolean overlayModeUnavailable = isOverlayModeUnavailable();

        if (overlayModeUnavailable) {
            boolean isOverlayModeAllowed =
                    hasPermission &&
                            (manager.isOverlayModeActivated() || (AppSettings.PermissionRequest.OverlayMode == request));
            OverlayModeManager.getInstance(this).setEnabled(isOverlayModeAllowed);
        }

        boolean isFloatingCallAllowed =
                hasPermission &&
                        (manager.isFloatingCallButtonEnabled() || (AppSettings.PermissionRequest.FloatingCallButton == request));
        manager.setFloatingCallButton(isFloatingCallAllowed);
        // The pending request is cleared on every resume, so it only affects the first resume
        // after the permission screen.
        prefs.clearPendingPermissionRequest();

        super.onResume();
    }

    private void setFloatingCallButtonEnabled(boolean enable) {
        UserSettingsManager.getInstance().setFloatingCallButton(enable);
        // Stores the new state and reports it as an analytics attribute with the same value.
        Analytics.getInstance().trackAttribute(this, CoreTag.Attribute.FLOATING_CALL_BUTTON_STATE, enable);
    }

    @Override
    protected void onItemClick(long id) {
        if (id == R.id.settings_display_manage_notifications) {
            // The group and suggested-calls branches below only report analytics. They send the
            // negation of the currently stored value.
            NotificationPermissionHelper.openNotificationSettings(this);
        } else if (id == R.id.settings_display_options_floating_call_button) {
            boolean isFloatingCallActive = UserSettingsManager.getInstance().isFloatingCallButtonEnabled();
            // Off with permission turns the button on. Off without permission starts the request
            // flow. On turns it off with no check.
            if (!isFloatingCallActive) {
                if (PermissionUtils.canDrawOverlays(this)) {
                    setFloatingCallButtonEnabled(true);
                } else {
                    requestFloatingCallButtonPermission();
                }
            } else {
                setFloatingCallButtonEnabled(false);
            }
        } else if (id == R.id.settings_display_options_display_groups_of_contacts) {
            boolean isDisplayingGroups = UserSettingsManager.getInstance().isShowGroupOfContacts();
            Analytics.getInstance().trackAttribute(this,CoreTag.Attribute.DISPLAY_GROUPS_OF_CONTACTS_STATE, !isDisplayingGroups);
        } else if (id == R.id.settings_suggested_calls) {
            boolean isSuggestingCalls = UserSettingsManager.getInstance().isSuggestedCallsDisplayed();
            Analytics.getInstance().trackAttribute(this, CoreTag.Attribute.DISPLAY_SUGGESTED_CALL_STATE, !isSuggestingCalls);
        }
    }

    @Override
    protected void toggleSwitch(long id, final SwitchView view) {
        UserSettingsManager manager = UserSettingsManager.getInstance();
        if (id == R.id.settings_display_options_floating_call_button) {
            if (manager.isOverlayModeActivated()) {
                // in case of overlay mode is enable, the floating call button cannot be used
                DialogBuilder builder = new DialogBuilder(this);
                builder.setMessage(R.string.settings_display_options_overlay_not_compatible_with_floating_call_button);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_ok, null);
                resourceReleaser = builder.create();
                resourceReleaser.show();
            } else {
                super.toggleSwitch(id, view);
            }
        } else if (id == R.id.settings_overlayMode_display) {
            // Turning overlay mode on is refused with a dialog by the first matching case, in this
            // order: an AliasManager dialog, voicemail reception prevention, do-not-disturb,
            // active blocking settings on Q and later, then blocking of outgoing calls to numbers
            // not in the address book. Each refusal returns after its dialog, so at most one
            // dialog appears.
            if (!manager.isOverlayModeActivated()) {
                // A non-null dialog from AliasManager stops the toggle. Null means it raises no
                // objection, and the checks go on.
                Dialog2 d2 = AliasManager.getInstance().createUnavailableDialog(this);
                resourceReleaser = d2;
                if (d2 != null) {
                    resourceReleaser.show();
                    return;
                }
                if (manager.isPreventVoicemailReception()) {
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setMessage(R.string.settings_display_options_overlay_not_compatible_with_voicemail_reception_prevention);
                    builder.setPositiveButton(R.string.btn_ok, null);
                    builder.setCancelable(false);
                    resourceReleaser = builder.create();
                    resourceReleaser.show();
                    return;
                }
                if (DoNotDisturbManager.getInstance(this).isActivated()) {
                    DialogBuilder dialogBuilder = new DialogBuilder(this);
                    dialogBuilder.setMessage(R.string.settings_display_options_overlay_not_compatible_with_dnd_warning);
                    dialogBuilder.setPositiveButton(R.string.btn_ok, null);
                    dialogBuilder.setCancelable(false);
                    resourceReleaser = dialogBuilder.create();
                    resourceReleaser.show();
                    return;
                }
                // Unlike the other cases, this warning lets OK carry on with the same permission
                // check and toggle as the final step. Cancel leaves overlay mode off.
                if (NetworkUtils.hasActiveBlockingSettings(this) && VersionUtils.isAtLeastQ()) {
                    DialogBuilder dialogBuilder = new DialogBuilder(this);
                    dialogBuilder.setMessage(R.string.settings_display_options_blocking_settings_deactivation_warning);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(R.string.btn_ok, () -> {
                            // we may request permissions
                        if (checkOverlayPermission()) {
                            DisplayOptionsSettingsActivity.super.toggleSwitch(id, view);
                            // Overlay mode and the floating call button are never on together, so
                            // switching overlay mode on forces the button off.
                            manager.setFloatingCallButton(false);
                            refreshAdapter();
                        }
                    });

                    dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
                    resourceReleaser = dialogBuilder.create();
                    resourceReleaser.show();
                    return;
                }
                if (manager.isBlockNumbersNotInAddressBookForOutgoingCalls()) {
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setMessage(R.string.settings_display_options_overlay_not_compatible_with_blocking_outgoing_calls_not_in_address_book);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.btn_ok, null);
                    resourceReleaser = builder.create();
                    resourceReleaser.show();
                    return;
                }

                // we may request permissions
                if (checkOverlayPermission()) {
                    DisplayOptionsSettingsActivity.super.toggleSwitch(id, view);
                    manager.setFloatingCallButton(false);
                    refreshAdapter();
                }

            } else {
                // Turning overlay mode off needs no checks. The base class toggles the switch and
                // OverlayModeManager is disabled.
                DisplayOptionsSettingsActivity.super.toggleSwitch(id, view);
                OverlayModeManager.getInstance(this).setEnabled(false);
            }
        } else {
            super.toggleSwitch(id, view);
        }
    }

    @Override
    protected void onListReady(RecyclerView drawListView, final List<SettingsItem> items) {
        Intent intent = getIntent();
        int focusedElementIdRes = -1;

        // The extras overlay and floating_call_btn choose the item to scroll to. Each extra is
        // removed once used, so a later onListReady with the same intent does not scroll again.
        if(intent.getExtras() != null) {
            if (intent.getBooleanExtra("overlay", false)) {
                intent.removeExtra("overlay");
                focusedElementIdRes = R.id.settings_overlayMode_display;
            } else if (intent.getBooleanExtra("floating_call_btn", false)) {
                intent.removeExtra("floating_call_btn");
                focusedElementIdRes = R.id.settings_display_options_floating_call_button;
            }
            if (focusedElementIdRes != -1) {
                // Finds the index of the first item with the target id. For example, when the
                // overlay item is added last of nine items, position is 8.
                int position = 0;
                for (SettingsItem item: items) {
                    if (item.id == focusedElementIdRes) {
                        break;
                    }
                    position++;
                }
                String message = "Scrolling to position " + position;
                drawListView.scrollToPosition(position);
            }
        }
    }
}
