/*
 * Passes CallManager events to the header fragment: each call-list change calls updateVisibility
 * on it, and the incoming-call and disconnect callbacks do nothing. The fragment adds this
 * listener in onResume and removes it in onPause.
 */
package com.orange.phone;

import com.orange.incallui.Call2;
import com.orange.incallui.CallListListener;
import com.orange.incallui.CallManager;

class HeaderCallListener implements CallListListener {
    final ActiveCallHeaderFragment header;

    HeaderCallListener(ActiveCallHeaderFragment header) {
        this.header = header;
    }

    @Override
    public void onIncomingCall(Call2 call) {

    }

    @Override
    public void onDisconnect(Call2 call) {

    }

    @Override
    public void onCallListChange(CallManager callList) {
        header.updateVisibility();
    }
}
