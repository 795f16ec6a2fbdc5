package com.orange.phone.banner;

/**
 * Config class for Sewa like banner.
 */
public class SewaBannerConfig {
    /**
     * Resource ids resolved by SewaBanner when the banner is inflated or its USSD code dialled.
     */
    private final int ussdResId;
    private final int imageResId;
    private final int titleResId;
    private final int summaryResId;
    /**
     * Compared with >= against the number of calls made while the app is default, so a value of 2
     * needs two calls.
     */
    private final int minValue;
    /**
     * Length of the display window counted from the first appearance; once reached the banner
     * stops being shown.
     */
    private final long cooldownMillis;

    /**
     * SewaBannerConfig constructor.
     *
     * @param ussdResId - USSD code to call for activation
     * @param imageResId - Image to display in the banner
     * @param titleResId - Title of the banner
     * @param summaryResId - Banner subtitle description
     * @param minValue - Minimum required number of calls for banner to be displayed
     * @param cooldownMs - Duration of debounce
     */
    SewaBannerConfig(
            int ussdResId,
            int imageResId,
            int titleResId,
            int summaryResId,
            int minValue,
            long cooldownMs) {
        this.ussdResId = ussdResId;
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.summaryResId = summaryResId;
        this.minValue = minValue;
        this.cooldownMillis = cooldownMs;
    }

    int getMinValue() {
        return minValue;
    }

    public long getCooldownMillis() {
        return cooldownMillis;
    }

    int getImageResId() {
        return imageResId;
    }

    int getSummaryResId() {
        return summaryResId;
    }

    int getTitleResId() {
        return titleResId;
    }

    int getUssdResId() {
        return ussdResId;
    }

}
