/*
 * Stops the floating bubble service as soon as the call list becomes empty. Incoming call and
 * disconnect events are ignored, so the list-change check alone decides when the bubble goes away.
 */
package com.orange.incallui.widget;

import com.orange.incallui.Call2;
import com.orange.incallui.CallListListener;
import com.orange.incallui.CallManager;

class FloatingCallListListener implements CallListListener {
    final FloatingCallButtonService service;

    FloatingCallListListener(FloatingCallButtonService service) {
        this.service = service;
    }

    @Override
    public void onCallListChange(CallManager callManager) {
        if (callManager.getCalls().size() == 0) {
            service.stopSelf();
        }
    }

    @Override
    public void onIncomingCall(Call2 call) {
        // nothing to do
    }

    @Override
    public void onDisconnect(Call2 call) {
        // nothing to do
    }
}
