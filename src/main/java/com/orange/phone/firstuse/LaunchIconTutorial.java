/*
 * Keeps, in a dedicated preference file, the state that decides when the launch-icon tutorial
 * banner should appear: a call counter, the call threshold and a dismissed flag. A single
 * process-wide instance loads the three values once and then serves them from fields. Every setter
 * writes the preference first and then updates its field, so the cache and the store stay in step
 * as long as all writes go through this class.
 */
package com.orange.phone.firstuse;

import android.content.Context;

import com.orange.phone.settings.PreferenceStore;

public class LaunchIconTutorial extends PreferenceStore {
    private static LaunchIconTutorial instance;

    /**
     * Defaults to 1 when nothing is stored, so the banner becomes eligible after the first
     * recorded call.
     */
    private int maxCallCountBeforeBanner;
    private int callCount;
    private boolean bannerDismissed;

    private LaunchIconTutorial(Context paramContext) {
        super(paramContext);

        maxCallCountBeforeBanner = readInteger("MaxCallCountBeforeBanner", 1);
        callCount = readInteger("CallCount", 0);
        bannerDismissed = readBoolean("BannerHasBeenDismissed", false);
    }

    private void incrementCallCount() {
        this.setCallCount(this.getCallCount() + 1);
    }

    /**
     * Keeps the application context, so the singleton does not hold on to the calling activity;
     * later calls ignore their argument.
     */
    public static LaunchIconTutorial getInstance(Context pContext) {
        if (instance == null) {
            instance = new LaunchIconTutorial(pContext.getApplicationContext());
        }

        return instance;
    }

    public void dismissBanner() {
        this.markBannerHasBeenDismissed(true);
    }

    public void onCallMade() {
        this.incrementCallCount();
    }

    public boolean shouldShowBanner() {
        // For example, with the defaults, count 0 gives false; after one onCallMade, the count is
        // 1 ≥ 1, so this gives true until dismissBanner is called.
        return !bannerDismissed && callCount >= maxCallCountBeforeBanner;
    }

    public int getCallCount() {
        return callCount;
    }

    public int getMaxCallCountBeforeBanner() {
        return maxCallCountBeforeBanner;
    }

    public boolean hasBannerBeenDismissed() {
        return bannerDismissed;
    }

    public void markBannerHasBeenDismissed(boolean bannerDismissed) {
        writeBoolean("BannerHasBeenDismissed", bannerDismissed);
        this.bannerDismissed = bannerDismissed;
    }

    public void setCallCount(int callCount) {
        writeInteger("CallCount", callCount);
        this.callCount = callCount;
    }

    public void setMaxCallCountBeforeBanner(int maxCallCountBeforeBanner) {
        writeInteger("MaxCallCountBeforeBanner", maxCallCountBeforeBanner);
        this.maxCallCountBeforeBanner = maxCallCountBeforeBanner;
    }

    @Override
    protected String getPrefsName() {
        return "DiallerLaunchIconTutorial";
    }
}
