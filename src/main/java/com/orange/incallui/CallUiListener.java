/*
 * Single-method callback. Each in-call state change comes with the old state, the new state and
 * the current call list.
 */
package com.orange.incallui;

/**
 * Told by {@link InCallPresenter} of each change of the in-call state, with the call list.
 */
public interface CallUiListener {

    void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            CallManager callManager);
}
