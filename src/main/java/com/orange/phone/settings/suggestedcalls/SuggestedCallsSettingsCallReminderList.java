/*
 * Builds the settings rows for upcoming call reminders from a database cursor. Each row opens
 * CreateCallReminderActivity for its number, and a header text shows when there are none.
 */
package com.orange.phone.settings.suggestedcalls;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.settings.widget.SettingsItem;
import com.orange.phone.suggestedcalls.CallReminder;
import com.orange.phone.suggestedcalls.CreateCallReminderActivity;

import java.util.List;

/**
 * Lists the upcoming call reminders, soonest first; a row opens the reminder for editing. The
 * list is read again each time the screen comes back, so edits and deletions show.
 */
public class SuggestedCallsSettingsCallReminderList extends OD_HeaderPreferenceActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_CALL_REMINDER_LIST;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleRes(R.string.settings_callReminders_title);
    }

    @Override
    protected void fillItems(List<SettingsItem> items) {
        // try-with-resources closes the cursor even when reading fails; a null cursor simply
        // yields no rows.
        try (Cursor cursor = SuggestedCallsDbHelper.getUpcomingCalls(this)) {
            while (cursor != null && cursor.moveToNext()) {
                CallReminder reminder = SuggestedCallsDbHelper.readCall(cursor);
                SettingsItem item = new SettingsItem();
                item.id = reminder.rowId;
                item.title = reminder.number;
                // Example: a reason of Call back gives the formatted start date followed by " -
                // Call back", while an empty reason leaves the date alone.
                item.summary = TextUtils.isEmpty(reminder.why) ? reminder.formatStartDate(this)
                        : reminder.formatStartDate(this) + " - " + reminder.why;
                // The editor is opened by number and contact lookup key, not by the row id.
                item.intent = new Intent(this, CreateCallReminderActivity.class)
                        .putExtra("EXTRA_PHONE_NUMBER", reminder.number)
                        .putExtra("EXTRA_CONTACT_LOOKUP_KEY", reminder.contactLookupKey);
                items.add(item);
            }
        }
        // The empty-list header is chosen after the loop, so it shows only when the cursor gave no
        // reminder.
        setHeaderText(items.isEmpty(), R.string.settings_callReminders_empty);
    }
}
