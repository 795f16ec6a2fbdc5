/*
 * Click handler for the three-button bar's hang-up-and-answer button. It passes the active number,
 * with no second number, to answerEndingCalls and then logs the analytics event.
 */
package com.orange.incallui.widget.glowpad;

import android.view.View;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;

class HangupAnswerListener implements View.OnClickListener {

    final ODGlowPadView pad;

    HangupAnswerListener(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public void onClick(View v) {
        pad.callListener.answerEndingCalls(pad.activeNumber, null);
        Analytics.getInstance().trackEvent(pad.getContext(), CoreTag.Event.SECOND_CALL_HANGUP_AND_ANSWER);
    }
}
