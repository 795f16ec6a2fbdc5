/*
 * Click handler for the three-button bar's reject button. It calls the owner's rejectCall callback
 * and then records the matching analytics event.
 */
package com.orange.incallui.widget.glowpad;

import android.view.View;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;

class RejectClickListener implements View.OnClickListener {

    final ODGlowPadView pad;

    RejectClickListener(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public void onClick(View view) {
        pad.callListener.rejectCall();
        Analytics.getInstance().trackEvent(pad.getContext(), CoreTag.Event.SECOND_CALL_REJECT);
    }
}
