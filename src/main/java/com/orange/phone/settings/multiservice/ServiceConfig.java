/*
 * Two enums for service configs: the states a service can be in and the reasons recorded when one
 * changes.
 */
package com.orange.phone.settings.multiservice;

/**
 * Holds the states of a service config and the reasons for a change of state.
 */
public class ServiceConfig {

    /**
     * Lifecycle states a service config can be in.
     */
    public enum State {
        ENABLED,
        DISABLED,
        AVAILABLE,
        USER_DEACTIVATED,	// user deactivation
        CGU_DEACTIVATED,		// CGU not ok
    }

    /**
     * Reasons passed along with a state change.
     */
    public enum StateChangeReason {
        /**
         * MultiServiceService passes SIM_ABSENT and SIM_READY to resetServices when the SIM goes
         * or is swapped.
         */
        SIM_ABSENT,
        SIM_READY,
        NETWORK_REQUEST,
        USER_REQUEST,		// Request from user
        NOT_COMPATIBLE,
        CGU,				// State changed due to CGU change
    }
}
