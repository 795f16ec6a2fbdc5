package com.dorbevex.android.internal.lifecycle.foreground;

/**
 * ForegroundDetector calls this only when its stored foreground flag actually changes.
 */
public interface ForegroundStateMonitor$ForegroundStateListener {
    void foregroundStateChanged(boolean foreground);
}
