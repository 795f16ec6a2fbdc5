/*
 * Checked exception that carries only a message and is raised when the SIM subscriptions cannot be
 * listed, so callers have to handle it.
 */
package com.orange.phone.util;

/**
 * The subscription manager cannot be used (the phone state permission is missing, or the device
 * has no telephony), so the SIM cards cannot be listed.
 */
public class SubscriptionManagerException extends Exception {

    public SubscriptionManagerException(String message) {
        super(message);
    }
}
