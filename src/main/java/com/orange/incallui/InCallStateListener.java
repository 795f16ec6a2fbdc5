package com.orange.incallui;

/**
 * Receives both the previous and new in-call state, plus the primary call.
 */
public interface InCallStateListener {

    /**
     * Called when the in-call state changes.
     */
    void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call2 primary);

}
