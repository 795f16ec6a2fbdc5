/*
 * Keeps one flag shared by its two callbacks: onStateChange() records that it unmuted for an
 * incoming call, and onStateChanged() puts the mute back later.
 */
package com.orange.incallui;

/**
 * Unmutes the microphone when a call comes in during a muted call, so the new caller is heard
 * once answered; the mute comes back when the call screen shows again with no call ringing.
 */
class CallAudioPresenter implements InCallStateListener, CallDetailsListener {

    private boolean mutedBeforeIncoming = false;

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, Call2 call) {
        // Only a change from INCALL to INCOMING while muted triggers this; an incoming call with
        // no call up leaves the mute alone.
        if (newState == InCallPresenter.InCallState.INCOMING
                && oldState == InCallPresenter.InCallState.INCALL
                && AudioModeProvider.getInstance().isMuted()) {
            mutedBeforeIncoming = true;
            CallController.getInstance().mute(false);
        }
    }

    @Override
    public void onStateChanged(boolean uiVisible) {
        if (!uiVisible || !mutedBeforeIncoming) {
            return;
        }
        CallManager callManager = InCallPresenter.getInstance().getCallList();
        // Waits while a call is still ringing. The flag is cleared even when no call is active, so
        // the mute is restored at most once.
        if (callManager != null && callManager.getIncomingCall() == null) {
            mutedBeforeIncoming = false;
            if (callManager.getActiveCall() != null) {
                CallController.getInstance().mute(true);
            }
        }
    }
}
