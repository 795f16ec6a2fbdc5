/*
 * Antispam service config whose setState goes straight to the base applyState instead of the base
 * setState.
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

/**
 * Antispam configuration
 */
public class AntispamConfig extends ServiceBase {
    AntispamConfig(SharedPreferences prefs) {
        super(prefs, "AntispamConfig");
    }

    @Override
    public void setState(ServiceConfig.State state) {
        super.applyState(state);
    }

    /**
     * Disabling goes through the setState override above, and so through applyState.
     */
    public void disableAntispam() {
        setState(ServiceConfig.State.DISABLED);
    }
}
