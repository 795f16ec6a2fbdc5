package com.orange.phone.settings.multiservice;

/**
 * Lifecycle states a service config can be in.
 */
public enum ServiceConfig$State {
    ENABLED,
    DISABLED,
    AVAILABLE,
    USER_DEACTIVATED,	// user deactivation
    CGU_DEACTIVATED,		// CGU not ok
}
