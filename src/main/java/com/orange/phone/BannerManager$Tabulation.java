package com.orange.phone;

/**
 * The three tab values; code may rely on their declared order.
 */
public enum BannerManager$Tabulation {
        SPEED_DIAL, CALL_LOG, VOICE_MAIL
    }
