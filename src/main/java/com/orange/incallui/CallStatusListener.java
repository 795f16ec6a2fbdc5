/*
 * Single-method callback, given the Call2 whose telecom state changed.
 */
package com.orange.incallui;

/**
 * Told when telecom changes the state of a call.
 */
public interface CallStatusListener {

    void onCallStatusChanged(Call2 call);
}
