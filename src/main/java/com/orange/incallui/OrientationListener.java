/*
 * Single-method callback. CallMetricsTracker calls it only when the bucket changes between
 * portrait and landscape.
 */
package com.orange.incallui;

/**
 * Told when the device turns, with a Configuration.ORIENTATION_* value.
 */
public interface OrientationListener {

    void onOrientationChanged(int orientation);
}
