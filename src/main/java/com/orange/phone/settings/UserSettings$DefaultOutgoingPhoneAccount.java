package com.orange.phone.settings;

/**
 * Persisted by ordinal; append new constants at the end only.
 */
public enum UserSettings$DefaultOutgoingPhoneAccount {
    NO_AUTO_SELECTION,
    SIM1,
    SIM2,
    ALIAS
}
