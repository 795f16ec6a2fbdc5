/*
 * Emergency number service config; its only addition is a method that sets the base state to
 * disabled.
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

/**
 * Emergency number configuration
 */
public class EmergencyNumberConfig extends ServiceBase {
    EmergencyNumberConfig(SharedPreferences prefs) {
        super(prefs, "EmergencyNumberConfig");
    }

    public void disableEmergencyNumber() {
        setState(ServiceConfig.State.DISABLED);
    }
}
