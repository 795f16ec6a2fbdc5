/*
 * Offers the start-screen setting as a list preference whose entries are built from the
 * StartScreenChoice enum in ordinal order, so a list index maps straight back to an enum value.
 * The stock list dialog is replaced by a DialogBuilder list with the saved choice pre-checked. A
 * picked index is written to UserSettingsManager, shown as the summary, and reported to Analytics.
 * The analytics event differs depending on whether the dialog was opened from the settings page
 * (showDialog) or from the static showStartScreenDialog entry point.
 */
package com.orange.phone.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialog.ChoiceListener;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.widget.OD_ListPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * List preference for the screen the app opens on. Entries come from
 * UserSettings.StartScreenChoice, and choices are saved directly through UserSettingsManager.
 */
public class DefaultScreenPreference extends OD_ListPreference {

    /**
     * Relies on entry index equalling enum ordinal: choice 1 selects values()[1] and shows
     * getEntries()[1] as summary; an index outside the enum range throws
     * ArrayIndexOutOfBoundsException.
     */
    private ChoiceListener startScreenListener = choice -> {
        UserSettingsManager.getInstance().setStartScreenChoice(UserSettings.StartScreenChoice.values()[choice]);
        setSummary(getEntries()[choice].toString());
    };

    DefaultScreenPreference(Context context) {
        super(context);
        populateEntries();
    }

    private void populateEntries() {
        Context ctx = getContext();
        // The summary is taken from the currently saved choice's string resource before the
        // entries list is built.
        setSummary(UserSettingsManager.getInstance().getStartScreenChoice().getResId());
        String[] entries = new String[UserSettings.StartScreenChoice.values().length];
        for (UserSettings.StartScreenChoice e : UserSettings.StartScreenChoice.values()) {
            // Indexing by ordinal keeps each label at the same position as its enum constant,
            // which the listener and the pre-checked item depend on.
            entries[e.ordinal()] = ctx.getString(e.getResId());
        }
        setEntries(entries);
    }

    @Override
    protected boolean shouldPersist() {
        // The choice is applied immediately when it is selected
        return false;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Keeps the parent's dialog setup and then drops only the negative button.
        super.onPrepareDialogBuilder(builder);
        // remove the negative button
        builder.setNegativeButton(null, null);
    }

    @Override
    protected void showDialog(Bundle state) {
        // Opens the custom list instead of the stock dialog and tags the choice as coming from the
        // settings page.
        showChoiceDialog(choice -> {
            startScreenListener.onCheckedIndex(choice);
            trackStartScreenChoice(true, choice);
        });
    }

    private void showChoiceDialog(ChoiceListener listener) {
        List<CheckableItem> items = new ArrayList<>(getEntries().length);
        // The item whose position equals the saved choice's ordinal is the one shown as checked.
        int selIndex = UserSettingsManager.getInstance().getStartScreenChoice().ordinal();
        int i = 0;
        for (CharSequence e : getEntries()) {
            items.add(new CheckableItem(e.toString(), "", selIndex == i));
            i++;
        }
        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setTitle(getTitle());
        builder.setItems(items, listener);
        // Both buttons carry no listener of their own; the choice is saved only through the item
        // listener passed to setItems.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Builds a throwaway preference just to reuse its entries and dialog; the title is set here
     * because the constructor sets none.
     */
    public static void showStartScreenDialog(final Context context) {
        DefaultScreenPreference defScrPref = new DefaultScreenPreference(context);
        defScrPref.setTitle(R.string.settings_display_options_default_screen);
        defScrPref.showChoiceDialog(choice -> {
            defScrPref.startScreenListener.onCheckedIndex(choice);
            defScrPref.trackStartScreenChoice(false, choice);
        });
    }

    /**
     * The event type depends on fromSettingsPage, and the enum constant name of the choice goes in
     * the extras; the index must be a valid ordinal.
     */
    void trackStartScreenChoice(boolean fromSettingsPage, int choice) {
        Bundle extras = new Bundle();
        UserSettings.StartScreenChoice selected = UserSettings.StartScreenChoice.values()[choice];
        extras.putString("default_opening_screen_choice", selected.name());
        Analytics.getInstance().trackEvent(getContext(), fromSettingsPage ? CoreTag.Event.SET_DEFAULT_OPENING_SCREEN_CHOICE_FROM_SETTINGS
                : CoreTag.Event.SET_DEFAULT_OPENING_SCREEN_CHOICE, extras);
    }
}
