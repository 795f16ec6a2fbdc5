/*
 * Config for a service known only by its id. The id is appended to the name given to the base
 * class, so each generic service gets a distinct name; for example, "CRD" gives
 * "GenericServiceConfigCRD".
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

/**
 * Generic service configuration
 */
public class GenericServiceConfig  extends ServiceBase {
    private String serviceId;
    public GenericServiceConfig(SharedPreferences prefs, String serviceId) {
        super(prefs, "GenericServiceConfig"+serviceId);
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void disableService() {
        setState(ServiceConfig.State.DISABLED);
    }

}
