/*
 * Pairs the blocking read of the last outgoing number with the listener that receives it.
 * LookupRunner calls lookup on a worker thread and deliver on the main thread.
 */
package com.orange.phone.dialpad;

import android.content.Context;
import android.provider.CallLog;

/**
 * One look-up of the last number dialled, for the call button of an empty dialpad: the query
 * runs off the main thread and the listener gets the number ("" when there is none) on it.
 */
class LookupCallback {

    /**
     * Receives the number found.
     */
    interface Listener {
        void onLookupComplete(String number);
    }

    private final Context context;
    private final Listener listener;

    LookupCallback(Context context, Listener listener) {
        // Only the application context is kept, and it is used for the call log query.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Reads the last outgoing call; without call log access the answer is empty.
     */
    String lookup() {
        try {
            String number = CallLog.Calls.getLastOutgoingCall(context);
            return number == null ? "" : number;
        } catch (SecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    void deliver(String number) {
        listener.onLookupComplete(number);
    }
}
