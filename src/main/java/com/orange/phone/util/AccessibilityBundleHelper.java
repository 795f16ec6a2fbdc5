/*
 * Writes three accessibility values into an analytics bundle under fixed keys.
 */
package com.orange.phone.util;

import android.content.Context;
import android.os.Bundle;
import android.view.accessibility.AccessibilityManager;

/**
 * Adds to an analytics bundle how the user reads the screen: whether a screen reader runs and the
 * font scale.
 */
public class AccessibilityBundleHelper {

    public static void addAccessibilityInfo(Context context, Bundle bundle) {
        AccessibilityManager manager = context.getSystemService(AccessibilityManager.class);
        // A missing AccessibilityManager records both flags as false.
        bundle.putBoolean("accessibility_enabled", manager != null && manager.isEnabled());
        bundle.putBoolean("touch_exploration_enabled", manager != null && manager.isTouchExplorationEnabled());
        // The font scale is the raw configuration value, 1.0 at the default text size.
        bundle.putFloat("font_scale", context.getResources().getConfiguration().fontScale);
    }
}
