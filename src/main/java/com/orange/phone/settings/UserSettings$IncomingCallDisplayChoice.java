package com.orange.phone.settings;

import com.orange.labs.dialler.R;

/**
 * Persisted by ordinal; append new constants at the end only. Each constant carries its label
 * resource.
 */
public enum UserSettings$IncomingCallDisplayChoice {
    NOTIFICATION(R.string.settings_display_incoming_call_notification),
    FULL_SCREEN(R.string.settings_display_incoming_call_full_screen);

    private final int mResId;

    UserSettings$IncomingCallDisplayChoice(int resId) {
        this.mResId = resId;
    }

    public int getResId() {
        return this.mResId;
    }
}
