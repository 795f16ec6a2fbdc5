/*
 * Single-method callback, with no arguments, for a refresh request.
 */
package com.orange.incallui;

/**
 * Told when the call screen asks its parts to show their call again.
 */
public interface InCallEventListener {

    void onRefreshRequested();
}
