/*
 * Premium-number service stored under the PremiumNumberConfig key. Its setState goes through
 * applyState, so entering AVAILABLE raises the new-service flag and a move from AVAILABLE to
 * DISABLED triggers a refresh.
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

import com.orange.phone.settings.multiservice.ServiceConfig.State;

public class PremiumNumberService extends ServiceBase {

    PremiumNumberService(SharedPreferences _persist) {
        super(_persist, "PremiumNumberConfig");
    }

    @Override
    public void setState(State enumState) {
        super.applyState(enumState);
    }

    public void defaultState() {
        setState(State.DISABLED);
    }
}
