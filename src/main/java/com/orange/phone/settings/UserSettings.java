/*
 * Groups the enums behind the call and display settings; three are stored by ordinal and one by an
 * explicit int, so the constants' order and values are part of the saved data.
 */
package com.orange.phone.settings;

import com.orange.labs.dialler.R;

/**
 * Holds the user setting choices that UserSettingsManager stores.
 */
public class UserSettings {

    /**
     * Persisted by ordinal; append new constants at the end only.
     */
    public enum DefaultOutgoingPhoneAccount {
        /**
         * With ordinal storage, NO_AUTO_SELECTION is 0 and ALIAS is 3; inserting a constant before
         * ALIAS would make a stored 3 read back as the new constant.
         */
        NO_AUTO_SELECTION,
        SIM1,
        SIM2,
        ALIAS
    }

    public enum FavoriteDisplayMode {

        /**
         * The stored int is mMode, not the ordinal, so the constants can be reordered.
         */
        MEDIUM(0), HIGH(1);

        private final int mMode;

        FavoriteDisplayMode(int mode) {
            mMode = mode;
        }

        public int getValue() {
            return mMode;
        }

        /**
         * Scans values() in order: 1 gives HIGH, 0 gives MEDIUM, and a value such as 7 or -1
         * matches nothing and reaches the default below.
         */
        static FavoriteDisplayMode fromValue(int value) {
            for (FavoriteDisplayMode mode : values()) {
                if (mode.mMode == value) {
                    return mode;
                }
            }
            // Unknown stored values fall back to MEDIUM.
            return MEDIUM;
        }
    }

    /**
     * Persisted by ordinal; append new constants at the end only. Each constant carries its label
     * resource.
     */
    public enum IncomingCallDisplayChoice {
        /**
         * NOTIFICATION is ordinal 0 and FULL_SCREEN is 1, so a stored 1 reads back as FULL_SCREEN
         * only while this order holds.
         */
        NOTIFICATION(R.string.settings_display_incoming_call_notification),
        FULL_SCREEN(R.string.settings_display_incoming_call_full_screen);

        private final int mResId;

        IncomingCallDisplayChoice(int resId) {
            this.mResId = resId;
        }

        public int getResId() {
            return this.mResId;
        }
    }

    /**
     * Persisted by ordinal, so appending is fine but reordering or removing changes stored choices.
     * Each constant carries its label resource.
     */
    public enum StartScreenChoice {

        /**
         * FAVORITES is ordinal 0 and CONTACT_LIST is 3; removing RECENT would turn a stored
         * DIAL_PAD (2) into CONTACT_LIST.
         */
        FAVORITES(R.string.settings_display_options_default_screen_favorites),
        RECENT(R.string.settings_display_options_default_screen_recent),
        DIAL_PAD(R.string.settings_display_options_default_screen_dialpad),
        CONTACT_LIST(R.string.settings_display_options_default_screen_contact_list);

        private final int mResId;

        StartScreenChoice(int resId) {
            this.mResId = resId;
        }

        public int getResId() {
            return this.mResId;
        }
    }
}
