/*
 * Callback that ServiceBase calls with the new State after saving a state change.
 */
package com.orange.phone.settings.multiservice;

import com.orange.phone.settings.multiservice.ServiceConfig.State;

public interface StateListener {
    void onStateChanged(State state);
}
