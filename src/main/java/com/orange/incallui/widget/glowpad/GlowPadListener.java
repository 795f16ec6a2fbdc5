/*
 * Callbacks through which the pad reports the user's choice on incoming or second calls to its
 * owner.
 */
package com.orange.incallui.widget.glowpad;

/**
 * Interface  to handle GlowPad events
 **/
public interface GlowPadListener {

    void holdAndAnswer();

    void rejectWithMessage(String message);

    void answerEndingCalls(String callNumber, String secondCallNumber);

    void endAllCalls();

    void rejectCall();
}
