/*
 * Implementers register with CallManager.addListener, which calls onCallListChange at once so they
 * catch up with the calls already there.
 */
package com.orange.incallui;

/**
 * Told by {@link CallManager} when a call comes in, when the list of calls changes and when a
 * call disconnects.
 */
public interface CallListListener {

    void onIncomingCall(Call2 call);

    void onCallListChange(CallManager callManager);

    void onDisconnect(Call2 call);
}
