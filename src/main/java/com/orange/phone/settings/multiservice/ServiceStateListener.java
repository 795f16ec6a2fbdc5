/*
 * Listener that AliasConfig notifies on deprecation, on state changes and on new config, and that
 * it asks before a SIM-ready disable.
 */
package com.orange.phone.settings.multiservice;

/**
 * Interface used to notify service changes
 */
public interface ServiceStateListener {
    void onDeprecated();
    void onStateChanged(ServiceConfig.State oldState, ServiceConfig.State newState, ServiceConfig.StateChangeReason reason);
    /**
     * configChanged is true only when the deprecation flag or the subscription URL changed during
     * the parse.
     */
    void onConfigAvailable(boolean configChanged);
    /**
     * Returning false blocks a SIM-ready disable in AliasConfig.
     */
    boolean canChangeState(ServiceConfig.StateChangeReason reason);
}
