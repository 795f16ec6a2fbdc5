package com.orange.phone.voicemail;

import com.orange.phone.util.AudioRouteListener;

/**
 * Keeps the presenter's speaker toggle matching the audio route: it is forced off when a headset
 * or Bluetooth takes audio and restored to the saved state when that route goes away.
 */
class AudioRouteCallback implements AudioRouteListener {
    final VoicemailPlaybackPresenter me;

    AudioRouteCallback(VoicemailPlaybackPresenter src) {
        me = src;
    }

    @Override
    public void onBtOn() {
    }

    @Override
    public void onBtConnecting() {
    }

    @Override
    public void onBtOff2() {
        // A null view means no playback UI is attached, so there is nothing to update.
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }

    @Override
    public void onBtAudioChanged() {
        // Audio moved to Bluetooth, so the speaker is shown as off.
        if (me.view != null) me.view.setSpeakerphoneState(false);
    }

    @Override
    public void onBtHeadsetConnected() {
    }

    @Override
    public void onWiredHeadsetUnplugged2() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }

    @Override
    public void onWiredHeadsetConnected() {
        if (me.view != null) me.view.setSpeakerphoneState(false);
    }

    @Override
    public void onReceive2() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }

    @Override
    public void onReceiveChanged() {
        if (me.view != null) me.view.setSpeakerphoneState(false);
    }

    @Override
    public void checkBtHeadSetState2() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }

    @Override
    public void onBtHeadsetConnected2() {
    }

    @Override
    public void onBtHeadsetDisconnected2() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }
}
