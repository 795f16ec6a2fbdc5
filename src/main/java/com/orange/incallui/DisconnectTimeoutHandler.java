/*
 * Receives messages on the looper of the thread that creates it. Only message code 1 is handled:
 * its Call2 object is passed to CallManager.onDisconnectTimeout. Any other code is logged as
 * unexpected and dropped.
 */
package com.orange.incallui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DisconnectTimeoutHandler extends Handler {
    final CallManager callManager;

    DisconnectTimeoutHandler(CallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            Log.wtf("CallList", "Message not expected: " + msg.what);
            return;
        }
        new StringBuilder().append("EVENT_DISCONNECTED_TIMEOUT ").append(msg.obj).toString();
        this.callManager.onDisconnectTimeout((Call2) msg.obj);
    }
}
