/*
 * Callback contract for the answer screen's choices: answer after ending calls, decline with or
 * without a message, hold and answer, or end all calls.
 */
package com.orange.incallui;

import android.content.Context;

/**
 * Receives the answer screen's gestures.
 */
public interface AnswerListener {

    /**
     * Ends the call with the given number (and the second one when not null), then answers.
     */
    void onAnswerEndingCalls(String callNumber, String secondCallNumber);

    void onDecline(Context context);

    void onDeclineWithMessage(String message);

    void onHoldAndAnswer();

    void onEndAllCalls();
}
