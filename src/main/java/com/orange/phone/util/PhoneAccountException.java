package com.orange.phone.util;

/**
 * Exception which indicates that the telephony stack cannot be used at the moment e.g., unable to read service state, no telephony service
 * etc...
 */
class PhoneAccountException extends Exception {
    PhoneAccountException(String message) {
        super(message);
    }

    /**
     * Fixed so the serialized form stays stable across builds.
     */
    static final long serialVersionUID = 1L;
}
