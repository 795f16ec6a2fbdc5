package com.orange.phone.settings;

import com.orange.labs.dialler.R;

/**
 * Persisted by ordinal, so appending is fine but reordering or removing changes stored choices.
 * Each constant carries its label resource.
 */
public enum UserSettings$StartScreenChoice {

    FAVORITES(R.string.settings_display_options_default_screen_favorites),
    RECENT(R.string.settings_display_options_default_screen_recent),
    DIAL_PAD(R.string.settings_display_options_default_screen_dialpad),
    CONTACT_LIST(R.string.settings_display_options_default_screen_contact_list);

    private final int mResId;

    UserSettings$StartScreenChoice(int resId) {
        this.mResId = resId;
    }

    public int getResId() {
        return this.mResId;
    }
}
