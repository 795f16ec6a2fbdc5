/*
 * Forces a shortcut refresh in the background when the device locale's language differs from the
 * one stored by the last refresh, so the shortcut labels are rebuilt in the new language.
 */
package com.orange.phone.shortcuts;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.settings.DialerPreferences;

import java.util.Locale;

public class LanguageChangeRefreshTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        String lastLanguage = DialerPreferences.getInstance().getShortcutsLanguage();
        // A missing stored language is replaced by the empty string, so the comparison below needs
        // no null check.
        if (lastLanguage == null) {
            lastLanguage = "";
        }
        String newLanguage = Locale.getDefault().getLanguage();
        if (!lastLanguage.equals(newLanguage)) {
            String message = "ShortcutRefreshTaskIfLanguageChanged new language=" + newLanguage;
            DynamicShortcutUpdater.refreshShortcuts(contexts[0], true);
        }
        return null;
    }
}
