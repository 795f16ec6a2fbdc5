/*
 * Builds the contact filter settings screen. It loads the static preferences from XML, then adds
 * one switch per contact account when there are at least two accounts, and always adds a final
 * switch for showing contacts that cannot be called. Each switch writes its new value through the
 * shared UserSettingsManager. Entry to and exit from the screen are reported to analytics from
 * onCreate and onDestroy.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.contact.ContactAccounts;
import com.orange.phone.contact.RawContactAccount;
import com.orange.phone.settings.widget.BasePreferenceFragment;

import java.util.ArrayList;

/**
 * Contact filter settings screen
 */
public class ContactFilterSettingsFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.contact_filter_settings);

        PreferenceScreen screen = this.getPreferenceScreen();
        screen.setTitle(R.string.settings_display_options_contact_filter);

        Context context = getContext();
        final UserSettingsManager manager = UserSettingsManager.getInstance();

        // Per-account switches are added only when the account list has two or more entries. With
        // zero or one account, the screen holds just the XML preferences and the non-callable
        // switch.
        ContactAccounts contactAccountsController = new ContactAccounts(context);
        if (contactAccountsController.getAccounts().size() > 1) {
            ArrayList<RawContactAccount> list = contactAccountsController.getAccounts();
            for (final RawContactAccount account : list) {
                final SwitchPreference switchPreference = new SwitchPreference(context);
                switchPreference.setTitle(account.getDisplayLabel());
                // The account name is shown as a summary only for selectable accounts. Other
                // accounts show only their display label.
                if (account.isSelectable()) {
                    switchPreference.setSummary(account.getAccountName());
                }
                // The initial state comes from the account's current visibility. Returning true
                // from the listener lets the switch take the new value once it has been stored.
                switchPreference.setChecked(account.isVisible());
                switchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    manager.setContactDisplayed(account, (boolean) newValue);
                    return true;
                });
                switchPreference.setLayoutResource(R.layout.od_preference_layout);
                screen.addPreference(switchPreference);
            }
        }
        //"Show not callable contacts"
        SwitchPreference preference = new SwitchPreference(context);
        preference.setTitle(R.string.settings_display_options_show_not_callable_contacts);
        preference.setSummary(R.string.settings_display_options_show_not_callable_contacts_summary);
        preference.setChecked(manager.isShowNotCallableContacts());
        // The value is stored before the listener returns true. Returning false instead would
        // leave the switch showing its old state.
        preference.setOnPreferenceChangeListener((preference1, newValue) -> {
            manager.setShowNotCallableContacts((boolean) newValue);
            return true;
        });
        preference.setLayoutResource(R.layout.od_preference_layout);
        screen.addPreference(preference);

        Analytics.getInstance().trackUserActivityIn(context, getActivity(), CoreTag.Activity.SETTINGS_DISPLAY_OPTIONS_CONTACT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the tracking call in onCreate, so each visit is reported as one entry and one
        // exit.
        Analytics.getInstance().trackUserActivityOut(getActivity());
    }
}
