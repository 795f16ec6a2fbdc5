/*
 * Supplies, for a Context, the unread total and an untyped per-sphere map for the sphere action
 * bar.
 */
package com.orange.phone.actionbar;

import android.content.Context;

import java.util.Map;

/**
 * Counts shown by the sphere action bar: the unread calls of the other spheres, and per sphere
 * account the number of calls to show on its entry.
 */
public interface SphereDataProvider {
    int getUnreadCount(Context context);

    Map getSphereItems(Context context);
}
