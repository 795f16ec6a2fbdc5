/*
 * Builds the call settings screen as a list of items. The list covers do-not-disturb, sounds, call
 * reminders, the reported-numbers list and quick responses, plus a default outgoing account choice
 * and a link to the system phone-account or call settings. Which of these appear depends on the
 * blocking prompt check, the antispam service, the READ_PHONE_STATE permission, the SIM
 * subscriptions found in slots 0 and 1, an alias sphere, overlay mode, the primary user and the
 * device. Choosing an outgoing account saves it through UserSettingsManager, tracks turning
 * auto-selection on or off, and calls populateList. fillItems ends by acting on a ringtones or dnd
 * extra from the launching intent, removing it so it is handled once.
 */
package com.orange.phone.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserManager;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.settings.block.SpammedListActivity;
import com.orange.phone.settings.dnd.DoNotDisturbSettingsActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.quickresp.QuickResponseActivity;
import com.orange.phone.settings.suggestedcalls.SuggestedCallsSettingsCallReminderList;
import com.orange.phone.settings.widget.ChoiceItem;
import com.orange.phone.settings.widget.OD_FragmentPreferenceActivity;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.settings.widget.SettingsItem;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class CallSettingsActivity extends OD_HeaderPreferenceActivity {
    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_CONTROL_CALL;
    }

    /**
     * Returns true if the current user is the system user.
     */
    private boolean isPrimaryUser() {
        UserManager userManager = getSystemService(UserManager.class);
        // A null UserManager counts as not the system user, so the native settings link is then
        // left out.
        return userManager != null && userManager.isSystemUser();
    }

    @Override
    public void fillItems(List<SettingsItem> items) {
        SettingsItem item;
        // The do-not-disturb entry is added only when BlockingDialogs.shouldPromptBlock returns
        // true.
        if (BlockingDialogs.shouldPromptBlock(this)) {
            // DND
            item = new SettingsItem();
            item.id = R.id.settings_dnd;
            item.titleResId = R.string.settings_dnd_title;
            item.intent = new Intent(this, DoNotDisturbSettingsActivity.class);
            item.summary = getString(R.string.settings_dnd_summary);
            item.disabled = DeviceUtil.isInModelList(this);
            items.add(item);
        }

        // Sounds
        final Class<?> soundSettingsFragmentClass = SoundSettingsFragment.class;
        // Kept in its own variable because handleIntentExtras receives it at the end of fillItems
        // when a ringtones extra is present.
        SettingsItem soundsItem = new SettingsItem();
        soundsItem.id = R.id.settings_sounds_and_vibration;
        soundsItem.titleResId = R.string.settings_sounds_and_vibration_title;
        // This item opens by fragment class name instead of an intent.
        soundsItem.fragmentName = soundSettingsFragmentClass.getName();
        items.add(soundsItem);

        // No intent is set; onItemClick matches this id and starts the reminder list itself.
        item = new SettingsItem();
        item.id = R.id.settings_callReminders;
        item.titleResId = R.string.settings_callReminders_title;

        items.add(item);

        final MultiServiceConfig msConfig = MultiServiceConfig.getInstance();
        if (msConfig.antispamService.isEnabled()) {
            // CALL LOG BLOCKED LIST
            item = new SettingsItem();
            item.titleResId = R.string.settingsControlCalls_myListOfReport_title;
            item.intent = new Intent(this, SpammedListActivity.class);
            item.summary = getString(R.string.settingsControlCalls_myListOfReport_summary);
            items.add(item);
        }

        item = new SettingsItem();
        Intent quickResponsesIntent = new Intent(this, QuickResponseActivity.class);
        item.id = R.id.settings_quickResponses;
        item.titleResId = R.string.settings_quickResponses_title;
        item.summaryResId = R.string.settings_quickResponses_title_summary;
        item.intent = quickResponsesIntent;
        items.add(item);

        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        // The outgoing account choice is built only with READ_PHONE_STATE granted; without it the
        // item is left out entirely.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // values and libelles are parallel lists, where the label at index i describes the
            // account at index i. The choice callback relies on this to turn a chosen index back
            // into an account.
            List<UserSettings.DefaultOutgoingPhoneAccount> values = new ArrayList<>();
            List<String> libelles = new ArrayList<>();

            // NO_AUTO_SELECTION is always at index 0.
            values.add(UserSettings.DefaultOutgoingPhoneAccount.NO_AUTO_SELECTION);
            libelles.add(getString(R.string.settings_callSettings_defaultOutgoingPhoneAccount_NoAutoSelect));

            SubscriptionInfo info;
            // Slots 0 and 1 are probed in turn, and a missing subscription adds nothing. For
            // example, with slot 0 empty, SIM2 ends up at index 1.
            info = CallLogUtils.getSubscriptionForSlot(this, 0);
            if (info != null) {
                values.add(UserSettings.DefaultOutgoingPhoneAccount.SIM1);
                libelles.add(
                        getString(
                                R.string.settings_callSettings_defaultOutgoingPhoneAccount_Sim1,
                                info.getCarrierName()));
            }

            info = CallLogUtils.getSubscriptionForSlot(this, 1);
            if (info != null) {
                values.add(UserSettings.DefaultOutgoingPhoneAccount.SIM2);
                libelles.add(
                        getString(
                                R.string.settings_callSettings_defaultOutgoingPhoneAccount_Sim2,
                                info.getCarrierName()));
            }

            SphereManager sphereManager = SphereManager.getInstance();
            // An alias entry is added only when the alias sphere exists and its looked-up name is
            // not null or empty.
            String label =
                    sphereManager.hasSphere("alias")
                            ? sphereManager.lookupName("alias")
                            : null;
            if (!TextUtils.isEmpty(label)) {
                values.add(UserSettings.DefaultOutgoingPhoneAccount.ALIAS);
                libelles.add(label);
            }

            // The choice appears only with at least two selectable accounts besides
            // NO_AUTO_SELECTION. With SIM1 and SIM2 present, size is 3 and the item is shown; with
            // one SIM and no alias, size is 2 and nothing is added.
            if (values.size() > 2) {
                UserSettingsManager sm = UserSettingsManager.getInstance();
                UserSettings.DefaultOutgoingPhoneAccount defaultPhoneAccount =
                        sm.getDefaultOutgoingPhoneAccount();
                String selected;
                // A saved account that is no longer offered, such as SIM2 when slot 1 has no
                // subscription, is shown as no auto-selection, and that value is written back to
                // the settings.
                if (values.contains(defaultPhoneAccount)) {
                    selected = libelles.get(values.indexOf(defaultPhoneAccount));
                } else {
                    selected =
                            getString(
                                    R.string
                                            .settings_callSettings_defaultOutgoingPhoneAccount_NoAutoSelect);
                    sm.setDefaultOutgoingPhoneAccount(
                            UserSettings.DefaultOutgoingPhoneAccount.NO_AUTO_SELECTION);
                }
                // With overlay mode on, a disabled plain item with an explanatory summary takes
                // the place of the choice.
                if (!UserSettingsManager.getInstance().isOverlayModeActivated()) {
                    item =
                            new ChoiceItem(
                                    R.id.settings_header_select_automatically_outgoing_phone_account,
                                    R.string.settings_select_automatically_outgoing_phone_account_title,
                                    getString(
                                            R.string
                                                    .settings_select_automatically_outgoing_phone_account_desc),
                                    libelles.toArray(new String[0]),
                                    selected,
                                    (Context context, int which, int oldIndex) -> {
                                        // which and oldIndex index into values, which matches the
                                        // label order given to ChoiceItem.
                                        UserSettings.DefaultOutgoingPhoneAccount val =
                                                values.get(which);
                                        sm.setDefaultOutgoingPhoneAccount(val);
                                        UserSettings.DefaultOutgoingPhoneAccount before =
                                                values.get(oldIndex);
                                        // Activation is tracked only when moving from
                                        // NO_AUTO_SELECTION to an account, with the account name
                                        // as an extra. Moving from an account to NO_AUTO_SELECTION
                                        // tracks deactivation, and switching between two accounts
                                        // tracks nothing.
                                        if (UserSettings.DefaultOutgoingPhoneAccount.NO_AUTO_SELECTION
                                                != val) {
                                            if (UserSettings.DefaultOutgoingPhoneAccount
                                                    .NO_AUTO_SELECTION
                                                    == before) {
                                                Bundle extras = new Bundle();
                                                extras.putString(
                                                        "extra_phone_account",
                                                        val.name());
                                                Analytics.getInstance().trackEvent(
                                                        this,
                                                        CoreTag.Event
                                                                .AUTO_SELECT_PHONE_ACCOUNT_ACTIVATION,
                                                        extras);
                                            }
                                        } else if (UserSettings.DefaultOutgoingPhoneAccount
                                                .NO_AUTO_SELECTION
                                                != before) {
                                            Analytics.getInstance().trackEvent(
                                                    this,
                                                    CoreTag.Event
                                                            .AUTO_SELECT_PHONE_ACCOUNT_DEACTIVATION);
                                        }
                                        // Called after the new value is saved, so a rebuilt list
                                        // reads the new selection.
                                        populateList();
                                    });
                } else {
                    item = new SettingsItem();
                    item.disabled = true;
                    item.titleResId =
                            R.string.settings_select_automatically_outgoing_phone_account_title;
                    item.summaryResId =
                            R.string.settings_callSettings_defaultOutgoingPhoneAccount_not_enabled;
                }

                items.add(item);
            }
        }
        // The native settings link needs AppHelper to report a call settings intent and the
        // current user to be the system user.
        if (AppHelper.hasCallSettingsIntent(this)) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (isPrimaryUser()) {
                // Multi-SIM devices open the phone accounts screen, except on Samsung
                // which keeps the call settings screen
                if (telephonyManager.getPhoneCount() > 1 && !DeviceUtil.isSamsung()) {
                    SettingsItem changePhoneAccountItem = new SettingsItem();
                    Intent changePhoneAccountIntent =
                            new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
                    // FLAG_ACTIVITY_CLEAR_TOP is set on both native intents.
                    changePhoneAccountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    changePhoneAccountItem.titleResId = R.string.settings_callingAccountSettings_title;
                    changePhoneAccountItem.intent = changePhoneAccountIntent;

                    items.add(changePhoneAccountItem);
                } else {
                    SettingsItem callSettingsItem = new SettingsItem();
                    Intent callSettingsIntent = new Intent(TelecomManager.ACTION_SHOW_CALL_SETTINGS);
                    callSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    callSettingsItem.titleResId = R.string.settings_moreNativeCallSettings_title;
                    callSettingsItem.summaryResId =
                            R.string.settings_moreNativeCallSettings_summary;
                    callSettingsItem.intent = callSettingsIntent;

                    items.add(callSettingsItem);
                }
            }
        }
        // Runs on every fillItems call, including rebuilds after a selection; because each extra
        // is removed once handled, a rebuild does not reopen the target screen.
        handleIntentExtras(soundsItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleRes(R.string.settings_callSettings_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the home button is handled, and it behaves like back; any other menu item returns
        // false.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    protected void onItemClick(long id) {
        // Only the call reminders entry is handled here; other ids do nothing in this method.
        if (id == R.id.settings_callReminders) {
            Intent reminderIntent = new Intent(this, SuggestedCallsSettingsCallReminderList.class);
            startActivity(reminderIntent);
        }
    }

    /**
     * Handles at most one extra per call, and ringtones wins when both ringtones and dnd are
     * present.
     */
    private void handleIntentExtras(SettingsItem settingsItem) {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("ringtones")) {
                // Consume the extra
                intent.removeExtra("ringtones");
                // The local variable is replaced by a new intent for the fragment host with
                // ringtones set to true; the activity's own intent has already had the extra
                // removed.
                intent = new Intent(this, OD_FragmentPreferenceActivity.class);
                intent.putExtra("ringtones", true);
                launchIntent(this, intent, settingsItem);

            } else if (intent.hasExtra("dnd")) {
                // Consume the extra
                intent.removeExtra("dnd");
                // The dnd extra opens the do-not-disturb screen directly with startActivity,
                // without the sounds item.
                intent = new Intent(this, DoNotDisturbSettingsActivity.class);
                startActivity(intent);
            }
        }
    }
}
