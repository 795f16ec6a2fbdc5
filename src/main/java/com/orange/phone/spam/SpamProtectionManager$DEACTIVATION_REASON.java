package com.orange.phone.spam;

/**
 * Why protection is not fully active; the screen reads it alongside the mode.
 */
public enum SpamProtectionManager$DEACTIVATION_REASON {
    NOT_DEFAULT_DIALLER, OVERLAY_NOT_ACTIVATED, TERMS_AND_CONDITIONS_NOT_ACCEPTED,
    SERVICES_DISABLED_BY_USER, DATA_DISABLED_BY_USER, CANNOT_SEND_NUMBERS
}
