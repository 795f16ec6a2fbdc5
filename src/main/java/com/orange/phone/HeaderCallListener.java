package com.orange.phone;

import com.orange.incallui.Call2;
import com.orange.incallui.CallListListener;
import com.orange.incallui.CallManager;

class HeaderCallListener implements CallListListener {
    /**
     * The listener keeps a hard reference to the fragment, so it must be unregistered.
     */
    final ActiveCallHeaderFragment header;

    HeaderCallListener(ActiveCallHeaderFragment header) {
        this.header = header;
    }

    @Override
    public void onCallAdded(Call2 call) {

    }

    @Override
    public void onCallRemoved(Call2 call) {

    }

    @Override
    public void onCallStateChanged(CallManager callList) {
        header.updateVisibility();
    }
}
