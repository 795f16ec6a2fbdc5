/*
 * Keeps the speakerphone toggle on the presenter's view in line with the audio route. When a
 * Bluetooth device connects or is connecting, or a wired headset is plugged in, the toggle is set
 * off. When Bluetooth turns off, disconnects or is disconnecting, or the headset is unplugged, the
 * toggle goes back to the presenter's saved speaker state. The remaining callbacks do nothing.
 */
package com.orange.phone.voicemail;

import com.orange.phone.util.AudioRouteListener;

class AudioRouteCallback implements AudioRouteListener {
    /**
     * Presenter whose view and saved speaker state the handlers read; the view may be null, so
     * each handler that uses it checks first and otherwise does nothing.
     */
    final VoicemailPlaybackPresenter me;

    AudioRouteCallback(VoicemailPlaybackPresenter src) {
        me = src;
    }

    @Override
    public void onBluetoothOn() {
    }

    @Override
    public void onBluetoothTurningOn() {
    }

    @Override
    public void onBluetoothOff() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }

    @Override
    public void onBluetoothConnected() {
        if (me.view != null) me.view.setSpeakerphoneState(false);
    }

    @Override
    public void onUnknownBluetoothState() {
    }

    @Override
    public void onHeadsetUnplugged() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }

    @Override
    public void onHeadsetPlugged() {
        if (me.view != null) me.view.setSpeakerphoneState(false);
    }

    @Override
    public void onBluetoothTurningOff() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }

    @Override
    public void onBluetoothConnecting() {
        if (me.view != null) me.view.setSpeakerphoneState(false);
    }

    @Override
    public void onBluetoothDisconnecting() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }

    @Override
    public void onUnknownHeadsetState() {
    }

    @Override
    public void onBluetoothDisconnected() {
        if (me.view != null) {
            me.view.setSpeakerphoneState(me.savedSpeakerState);

        }
    }
}
