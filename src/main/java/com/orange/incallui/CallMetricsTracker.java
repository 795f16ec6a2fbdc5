/*
 * Turns the sensor's angle reports into portrait or landscape changes while the screen is on. The
 * controller given to setScreenWakeController becomes the listener. onScreenStateChanged starts or
 * stops sensing, and onOrientationChanged sends only changes of the bucket, so repeated angles in
 * one bucket send nothing.
 */
package com.orange.incallui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Follows the device orientation while the screen is on during a call, and tells the
 * {@link ScreenWakeController} when it turns between portrait and landscape.
 */
class CallMetricsTracker extends OrientationEventListener implements ProximityPresenter {

    private OrientationListener listener;
    /**
     * Last bucket sent. It is UNDEFINED until the first reading and after each stop, and a reading
     * is never UNDEFINED, so the first reading after the screen turns on is always treated as a
     * change.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    CallMetricsTracker(Context context) {
        super(context);
    }

    @Override
    public void setScreenWakeController(ScreenWakeController controller) {
        listener = controller;
    }

    @Override
    public void onScreenStateChanged(boolean isScreenOn) {
        // Sensing runs only with the screen on and a sensor that can report. Otherwise it stops
        // and the bucket is forgotten.
        if (isScreenOn && canDetectOrientation()) {
            enable();
        } else {
            disable();
            orientation = Configuration.ORIENTATION_UNDEFINED;
        }
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // ORIENTATION_UNKNOWN, as when the device lies flat, keeps the last bucket.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // 45..135 and 225..315 degrees are held sideways.
        int newOrientation = ((degrees > 45 && degrees < 135) || (degrees > 225 && degrees < 315))
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // Example: 90 gives landscape and is sent, 100 then sends nothing, 180 gives portrait and
        // is sent. The bounds 45, 135, 225 and 315 count as portrait.
        if (newOrientation != orientation) {
            orientation = newOrientation;
            // With no listener set yet the bucket still moves, so that change is not sent later.
            if (listener != null) {
                listener.onOrientationChanged(orientation);
            }
        }
    }
}
