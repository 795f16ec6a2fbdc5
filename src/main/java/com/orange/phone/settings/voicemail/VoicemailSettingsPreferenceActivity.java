/*
 * Builds the voicemail settings list: a fixed row sending ACTION_CONFIGURE_VOICEMAIL, then one
 * switch per source taken from UserSettingsManager. A click on a source row flips that source's
 * display flag and writes it back. The sources list is kept between fillItems and onItemClick so
 * that a row id maps back to its source. isSmsPermissionRequired and createSettingsItem serve
 * other screens.
 */
package com.orange.phone.settings.voicemail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.CachedBooleanPreference;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.widget.IconItem;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.settings.widget.SettingsItem;
import com.orange.phone.settings.widget.SwitchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Voicemail settings: a row opening the phone's own voicemail settings, then one switch per active
 * voicemail source choosing whether its voicemails show in the call log. A source row's id is its
 * index in the list of sources.
 */
public class VoicemailSettingsPreferenceActivity extends OD_HeaderPreferenceActivity {

    /**
     * Refilled by each fillItems call; onItemClick indexes into it, so it has to match the rows
     * shown.
     */
    private List<VoicemailItem> sources = new ArrayList<>();

    /**
     * When the app is itself an active voicemail source, it receives the carrier's voicemail
     * notifications as SMS, so it needs the SMS permission.
     */
    public static boolean isSmsPermissionRequired(Context context) {
        UserSettingsManager manager = UserSettingsManager.getInstance();
        // Without a settings manager, no permission is asked for.
        if (manager == null) {
            return false;
        }
        for (VoicemailItem source : manager.getVoicemailsDisplayed()) {
            // Any listed source named with this app's package name needs the SMS permission; the
            // active flag is not checked here.
            if (context.getPackageName().equals(source.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The row of the main settings screen that opens this screen.
     */
    public static SettingsItem createSettingsItem(Context context) {
        SettingsItem item = new IconItem(R.drawable.ic_settings_voicemail);
        item.intent = new Intent(context, VoicemailSettingsPreferenceActivity.class);
        return item;
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_VOICEMAIL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleRes(R.string.settings_voicemail_title);
    }

    @Override
    protected void fillItems(List<SettingsItem> items) {
        SettingsItem systemItem = new SettingsItem();
        systemItem.titleResId = R.string.settings_voicemail_system_settings;
        systemItem.summaryResId = R.string.settings_voicemail_system_settings_summary;
        systemItem.intent = new Intent(TelephonyManager.ACTION_CONFIGURE_VOICEMAIL);
        items.add(systemItem);

        sources = UserSettingsManager.getInstance().getVoicemailsDisplayed();
        for (int index = 0; index < sources.size(); index++) {
            VoicemailItem source = sources.get(index);
            // The switch only shows the flag; onItemClick stores the change.
            SettingsItem item = new SwitchItem(new CachedBooleanPreference(null, source.name, source.display, null));
            // The index becomes the row id, so the first source row has id 0 and the second has id
            // 1.
            item.id = index;
            item.title = getSourceLabel(source.name);
            item.summaryResId = R.string.settings_voicemail_source_display_summary;
            items.add(item);
        }
    }

    @Override
    protected void onItemClick(long id) {
        // Ids outside the range of sources, such as a negative one, are ignored.
        if (id >= 0 && id < sources.size()) {
            VoicemailItem source = sources.get((int) id);
            // The flag is flipped on the listed item before it is stored, so the sources list and
            // the saved setting agree.
            source.display = !source.display;
            UserSettingsManager.getInstance().setVoicemailDisplayed(source);
        }
    }

    private CharSequence getSourceLabel(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
