package com.orange.phone.settings.multiservice;

/**
 * Reasons passed along with a state change.
 */
public enum ServiceConfig$StateChangeReason {
    SIM_ABSENT,
    SIM_READY,
    NETWORK_REQUEST,
    USER_REQUEST,		// Request from user
    NOT_COMPATIBLE,
    CGU,				// State changed due to CGU change
}
