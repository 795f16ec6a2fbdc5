/*
 * Switches a campaign activity's window between immersive full screen and normal display.
 */
package com.dorbevex.android.internal.support;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows or hides the system bars around the SDK's full-screen campaign activities.
 */
public final class ImmersiveModeHelper {

    private ImmersiveModeHelper() {
    }

    public static void setFullscreen(Activity activity, boolean fullscreen) {
        View decorView = activity.getWindow().getDecorView();
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Immersive sticky lets a swipe show the bars briefly; they hide again by themselves,
            // without the activity being told.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clears all three flags set above, so the status and navigation bars show again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
