/*
 * Declares only the tab enumeration; no banner state or logic lives in this class.
 */
package com.orange.phone;

/**
 * Banners shown at the top of the main screen's tabs; {@link BannerHelper} picks and shows
 * them for the tab given here.
 */
public class BannerManager {

    /**
     * The three tab values; code may rely on their declared order.
     */
    public enum Tabulation {
        SPEED_DIAL, CALL_LOG, VOICE_MAIL
    }
}
