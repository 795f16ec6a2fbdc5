/*
 * Reports whether the user currently lets this app show notifications at all.
 */
package com.dorbevex.android.internal.support;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets this app post notifications (the system setting, not the SDK's opt-in).
 */
public final class NotificationPermissionChecker {

    private NotificationPermissionChecker() {
    }

    public static boolean hasNotificationPermission(Context context) {
        // False when the user has turned notifications off for this app in system settings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
