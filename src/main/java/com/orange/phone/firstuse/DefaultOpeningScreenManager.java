/*
 * Keeps an outgoing call counter and a banner-closed flag in a preference store, reading both once
 * when the single instance is created. Each setter updates the cached value and the stored one, so
 * later getters need no read.
 */
package com.orange.phone.firstuse;

import android.content.Context;

import com.orange.phone.settings.PreferenceStore;

/**
 * Stores Default opening Screen parameters
 */
public class DefaultOpeningScreenManager extends PreferenceStore {
    private static final String CALL_COUNT_KEY = "OutgoingCallCount";
    private static final String BANNER_CLOSED_KEY = "BannerHasBeenClosed";

    /**
     * Built from the application context, so the shared instance keeps no activity alive.
     */
    private static DefaultOpeningScreenManager instance;

    private int callCount;
    private boolean bannerClosed; // Whether the user has closed the banner.

    private DefaultOpeningScreenManager(Context context) {
        super(context);

        callCount = readInteger(CALL_COUNT_KEY, 0);
        bannerClosed = readBoolean(BANNER_CLOSED_KEY, false);
    }

    public static DefaultOpeningScreenManager getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultOpeningScreenManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Read-modify-write through setCallCount, so the new value is saved too; for example, 4
     * becomes 5.
     */
    public void incrementCallCount() {
        setCallCount(getCallCount() + 1);
    }

    public int getCallCount() {
        return callCount;
    }

    public boolean isBannerEnabled() {
        return false;
    }

    public boolean hasBannerBeenClosed() {return bannerClosed; }

    public  void setCallCount(int value) {
        callCount = value;
        writeInteger(CALL_COUNT_KEY, callCount);
    }

    /**
     * Saves first, then updates the cached flag.
     */
    public void setBannerClosed(boolean value) {
        writeBoolean(BANNER_CLOSED_KEY, value);
        bannerClosed = value;
    }

    @Override
    protected String getPrefsName() {
        return "DiallerDefaultScreenTutorial";
    }
}
