package com.orange.phone.spam;

/**
 * Overall protection state; DISABLED has no case in the screen's switch.
 */
public enum SpamProtectionManager$MODE {
    ACTIVATED_ONLINE,
    ACTIVATED_OFFLINE, DISABLED, DEACTIVATED_OFFLINE,
    DEACTIVATED_BY_USER
}
