/*
 * Click handler for the three-button bar's hold-and-answer button. It forwards to the owner's
 * holdAndAnswer callback and then records the matching analytics event.
 */
package com.orange.incallui.widget.glowpad;

import android.view.View;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;

class HoldAnswerListener implements View.OnClickListener {

    final ODGlowPadView pad;

    HoldAnswerListener(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public void onClick(View v) {
        pad.callListener.holdAndAnswer();
        Analytics.getInstance().trackEvent(pad.getContext(), CoreTag.Event.SECOND_CALL_HOLD_AND_ANSWER);
    }
}
