/*
 * Tracks whether the default display is off and calls the ScreenWakeController only when that
 * on/off state flips; other displays and add/remove events are ignored.
 */
package com.orange.incallui;

import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Listens to on/off changes of the default display and forwards them
 * to the ScreenWakeController.
 */
public class DisplayStateListener implements DisplayManager.DisplayListener {
    private boolean displayOn;
    final ScreenWakeController owner;
    private DisplayManager displayManager;
    DisplayStateListener(ScreenWakeController owner, DisplayManager displayManager) {
        this.owner = owner;
        // Starting as on means a first callback that finds the screen on is not forwarded.
        this.displayOn = true;
        this.displayManager = displayManager;
    }
    void registerListener() {
        displayManager.registerDisplayListener(this, null);
    }
    void unregisterListener() {
        displayManager.unregisterDisplayListener(this);
    }
    @Override
    public void onDisplayChanged(int displayId) {
        if (displayId == Display.DEFAULT_DISPLAY) {
            Display display = displayManager.getDisplay(displayId);
            // Any state other than STATE_OFF, such as a doze state, counts as on.
            boolean isScreenOn = display.getState() != Display.STATE_OFF;
            if (isScreenOn != displayOn) {
                displayOn = isScreenOn;
                owner.onDisplayStateChanged(isScreenOn);
            }
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
