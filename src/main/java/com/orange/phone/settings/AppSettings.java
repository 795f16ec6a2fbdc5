package com.orange.phone.settings;

/**
 * Holds the kinds of request that the app settings keep pending.
 */
public class AppSettings {

    /**
     * Names the permission-driven features a request can be raised for; nothing in these files reads
     * it.
     */
    public enum PermissionRequest {
        OverlayMode,
        FloatingCallButton,
    }
}
