/*
 * Two-step contract: the controller is set first, then screen on and off events drive the
 * implementation, as in CallMetricsTracker.
 */
package com.orange.incallui;

/**
 * Works with {@link ScreenWakeController}: it is handed the controller, and told when the screen
 * goes on or off.
 */
public interface ProximityPresenter {

    void setScreenWakeController(ScreenWakeController controller);

    void onScreenStateChanged(boolean isScreenOn);
}
