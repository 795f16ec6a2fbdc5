/*
 * Keeps the in-call button row in step with the current call. attachInCallView registers for
 * audio, add-call permission and call-state events, and onViewAttached replays the present state.
 * onDetach unregisters and forgets the call. onStateChange picks the call the buttons act on and
 * enables each button from that call's capabilities, and hold later uses that call's id. Audio and
 * mute commands go through CallController.
 */
package com.orange.incallui;

import android.telecom.Call;
import android.telecom.CallAudioState;

/**
 * Drives the call buttons ({@link InCallView}): audio route, mute, hold, dialpad, add call and
 * conference, from the call list, the call audio and telecom's add-call permission.
 */
public class CallButtonPresenter extends PresenterBase
        implements CallUiListener, AudioModeListener, CallStateListener {

    /**
     * Slot indices passed to InCallView.setButtonEnabled, one per button.
     */
    private static final int BUTTON_AUDIO = 0;
    private static final int BUTTON_MUTE = 1;
    private static final int BUTTON_DIALPAD = 2;
    private static final int BUTTON_HOLD = 3;
    private static final int BUTTON_ADD = 4;
    private static final int BUTTON_MANAGE_CONFERENCE = 5;

    /**
     * Chosen again on every state change. It is null when no call fits, or after detach, and hold
     * then does nothing.
     */
    private Call2 call;
    /**
     * Starts true and follows onEnabledChanged. It is kept across state changes, so a newly chosen
     * call gets the last known permission.
     */
    private boolean canAddCall = true;

    private InCallView getInCallView() {
        return (InCallView) getView();
    }

    public void attachInCallView(InCallView view) {
        attachView(view);
        AudioModeProvider.getInstance().addListener(this);
        InCallPresenter.getInstance().addCallUiListener(this);
        InCallPresenter.getInstance().addCallStateListener(this);
    }

    @Override
    public void onDetach(Marker view) {
        AudioModeProvider.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeCallUiListener(this);
        InCallPresenter.getInstance().removeCallStateListener(this);
        // Cleared so a hold request after detach cannot reach the old call.
        call = null;
    }

    /**
     * Shows the buttons for the calls already there.
     */
    public void onViewAttached() {
        InCallPresenter presenter = InCallPresenter.getInstance();
        // A null old state marks this as a replay of the present state rather than a transition.
        onStateChange(null, presenter.getInCallState(), presenter.getCallList());
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            CallManager callManager) {
        InCallView view = getInCallView();
        if (view == null) {
            return;
        }
        // Reset first, so a state other than OUTGOING or INCALL, or a null call list, leaves no
        // call from before.
        call = null;
        if (callManager != null) {
            if (newState == InCallPresenter.InCallState.OUTGOING) {
                call = callManager.getOutgoingCall();
            } else if (newState == InCallPresenter.InCallState.INCALL) {
                call = callManager.getActiveOrBackgroundCall();
            }
        }
        // An incoming state disables the row, as does a null call. For example, INCALL with only a
        // ringing call finds no active or held call, so the whole row is disabled.
        view.setEnabled(newState != null && newState.isActive() && !newState.isIncoming() && call != null);
        if (call != null) {
            updateButtonsState(call);
        }
        // Runs on every state change, even when no call was found.
        view.dismiss();
    }

    private void updateButtonsState(Call2 call) {
        InCallView view = getInCallView();
        // Either hold capability is enough to enable the button.
        boolean canHold = call.hasCapability(Call.Details.CAPABILITY_HOLD)
                || call.hasCapability(Call.Details.CAPABILITY_SUPPORT_HOLD);
        boolean canMute = call.hasCapability(Call.Details.CAPABILITY_MUTE);
        view.setButtonEnabled(BUTTON_AUDIO, true);
        view.setButtonEnabled(BUTTON_MUTE, canMute);
        view.setButtonEnabled(BUTTON_DIALPAD, true);
        view.setButtonEnabled(BUTTON_HOLD, canHold);
        view.setButtonEnabled(BUTTON_ADD, canAddCall);
        view.setButtonEnabled(BUTTON_MANAGE_CONFERENCE, call.isConferenceCall());
        // The hold button shows the call on hold.
        view.setSpeakerOn(call.getState() == 8);
        view.setMuted(AudioModeProvider.getInstance().isMuted());
    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {
        canAddCall = isEnabled;
        // With no current call the flag is only stored. The next updateButtonsState applies it.
        if (call != null && getInCallView() != null) {
            getInCallView().setButtonEnabled(BUTTON_ADD, canAddCall);
            getInCallView().dismiss();
        }
    }

    @Override
    public void onSpeakerChanged(boolean isMuted) {
        if (getInCallView() != null) {
            getInCallView().setMuted(isMuted);
        }
    }

    @Override
    public void onAudioRouteChanged(int supportedRouteMask) {
        if (getInCallView() != null) {
            getInCallView().updateUi();
        }
    }

    @Override
    public void onAudioStateChanged(int audioRoute) {
        if (getInCallView() != null) {
            getInCallView().setButtonState(audioRoute);
        }
    }

    public int getAudioRoute() {
        return AudioModeProvider.getInstance().getAudioRoute();
    }

    public int getAudioRouteMask() {
        return AudioModeProvider.getInstance().getSupportedRouteMask();
    }

    public void setAudioRoute(int route) {
        CallController.getInstance().setAudioRoute(route);
    }

    /**
     * Speaker on, or back to the headset or earpiece.
     */
    public void toggleSpeaker() {
        // From the speaker it goes to the wired headset or earpiece. Any other route, such as
        // Bluetooth, switches to the speaker.
        int newRoute = getAudioRoute() == CallAudioState.ROUTE_SPEAKER
                ? CallAudioState.ROUTE_WIRED_OR_EARPIECE : CallAudioState.ROUTE_SPEAKER;
        setAudioRoute(newRoute);
    }

    public void mute(boolean checked) {
        CallController.getInstance().mute(checked);
    }

    public void hold(boolean checked) {
        // Needs a call chosen by onStateChange. Checked holds that call and unchecked takes it
        // back.
        if (call == null) {
            return;
        }
        if (checked) {
            CallController.getInstance().holdCall(call.getId());
        } else {
            CallController.getInstance().unholdCall(call.getId());
        }
    }

    public void addCall() {
        CallController.getInstance().onCallButtonClicked();
    }

    public void setDialpad(boolean show) {
        if (getInCallView() != null) {
            getInCallView().setMuteEnabled(show);
        }
    }
}
