/*
 * Declares no logic: its two enums give the overall spam protection mode and the condition behind
 * a deactivation. They are separate values, so one mode can be paired with one reason.
 */
package com.orange.phone.spam;

/**
 * States of the spam protection that SpamProtectionSettings works out.
 */
public final class SpamProtectionManager {

    /**
     * Overall protection state; DISABLED has no case in the screen's switch.
     */
    public enum MODE {
        ACTIVATED_ONLINE,
        ACTIVATED_OFFLINE, DISABLED, DEACTIVATED_OFFLINE,
        DEACTIVATED_BY_USER
    }

    /**
     * Why protection is not fully active; the screen reads it alongside the mode.
     */
    public enum DEACTIVATION_REASON {
        NOT_DEFAULT_DIALLER, OVERLAY_NOT_ACTIVATED, TERMS_AND_CONDITIONS_NOT_ACCEPTED,
        SERVICES_DISABLED_BY_USER, DATA_DISABLED_BY_USER, CANNOT_SEND_NUMBERS
    }
}
