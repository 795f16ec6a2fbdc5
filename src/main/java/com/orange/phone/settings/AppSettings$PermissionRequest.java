package com.orange.phone.settings;

/**
 * Names the permission-driven features a request can be raised for; nothing in these files reads
 * it.
 */
public enum AppSettings$PermissionRequest {
    OverlayMode,
    FloatingCallButton,
}
