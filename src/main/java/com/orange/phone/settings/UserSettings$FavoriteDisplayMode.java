package com.orange.phone.settings;

public enum UserSettings$FavoriteDisplayMode {

    /**
     * The stored int is mMode, not the ordinal, so the constants can be reordered.
     */
    MEDIUM(0), HIGH(1);

    private final int mMode;

    UserSettings$FavoriteDisplayMode(int mode) {
        mMode = mode;
    }

    public int getValue() {
        return mMode;
    }

    static UserSettings$FavoriteDisplayMode fromValue(int value) {
        for (UserSettings$FavoriteDisplayMode mode : values()) {
            if (mode.mMode == value) {
                return mode;
            }
        }
        // Unknown stored values fall back to MEDIUM.
        return MEDIUM;
    }
}
