/*
 * Backs SpamFakeCallActivity with a single SpamFakeConnection, built with call id 4 and
 * initialized in the constructor.
 */
package com.orange.phone.spam;

import com.orange.incallui.Call2;
import com.orange.incallui.CallManager;

class SpamFakeCallManager extends CallManager {
    private Call2 fakeConnection;
    final SpamFakeCallActivity activity;

    SpamFakeCallManager(SpamFakeCallActivity activity) {
        this.activity = activity;
        this.fakeConnection = new SpamFakeConnection(this, 4, activity);
        this.fakeConnection.initialize();
    }

    @Override
    public Call2 getIncomingCall() {
        // Reports the connection as the incoming call only while it is active, otherwise null.
        return fakeConnection.isActive() ?
                fakeConnection : null;
    }
}
