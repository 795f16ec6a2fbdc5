/*
 * Single-method callback, told when adding another call becomes allowed or not.
 */
package com.orange.incallui;

/**
 * Told whether a call can be added now.
 */
public interface CallStateListener {

    void onEnabledChanged(boolean isEnabled);
}
