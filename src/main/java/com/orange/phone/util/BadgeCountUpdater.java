/*
 * Starts one new background badge update per call.
 */
package com.orange.phone.util;

import android.content.Context;

public class BadgeCountUpdater {
    public static void scheduleBadgeUpdate(Context context) {
        new BadgeCountUpdateTask().execute(context);
    }
}
