/*
 * A single static check that gates the number-information server's services on the multi-service
 * configuration.
 */
package com.orange.phone.util;

import android.content.Context;

import com.orange.phone.settings.multiservice.MultiServiceConfig;

/**
 * Tells whether the services hosted on the number-information server may be used.
 */
public final class HostHelper {

    private HostHelper() {
    }

    /**
     * The server's services are used only while the multi-service configuration is active:
     * enabled by the build, and not turned off by the user or by the terms of use.
     */
    public static boolean isEnabled(Context context) {
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        // With no configuration instance yet, the services count as disabled.
        return config != null && config.isActive();
    }
}
