/*
 * Wraps a remote telecom conference as a local Conference. The constructor registers a callback on
 * the remote side and adds the local Connection that the registry maps to each remote participant.
 * It then adds hold, mute and conference-management capabilities and marks itself active. Local
 * actions are forwarded one to one to the remote conference: hold, unhold, merge, separate, DTMF,
 * audio route and disconnect. setRemoteState lets the callback push remote state changes back into
 * this object.
 */
package com.orange.phone.business.alias;

import android.telecom.CallAudioState;
import android.telecom.Conference;
import android.telecom.Connection;
import android.telecom.PhoneAccountHandle;
import android.telecom.RemoteConference;
import android.telecom.RemoteConnection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class AliasConference extends Conference {
    static final String TAG = AliasConference.class.getSimpleName();
    final ConnectionRegistry registry;
    /**
     * Local mirror of the participants added in the constructor. It is a copy-on-write list, so
     * iteration works on a snapshot even if another thread adds to it.
     */
    final List connections = new CopyOnWriteArrayList();
    private RemoteConference remoteConference;

    AliasConference(ConnectionRegistry registry, PhoneAccountHandle phoneAccount,
            RemoteConference remote) {
        super(phoneAccount);
        this.registry = registry;
        remoteConference = remote;
        remote.registerCallback(new RemoteConferenceCallback(this));
        for (RemoteConnection r : remote.getConnections()) {
            // Relies on the registry already mapping each remote participant to its local
            // Connection when the conference is built.
            Connection c = registry.getConnection(r);
            connections.add(c);
            addConnection(c);
        }
        // Capabilities are OR-ed into whatever the base Conference already reports rather than
        // replacing them.
        int capabilities = getConnectionCapabilities();
        capabilities |= Connection.CAPABILITY_HOLD | Connection.CAPABILITY_SUPPORT_HOLD;
        capabilities |= Connection.CAPABILITY_MUTE | Connection.CAPABILITY_MANAGE_CONFERENCE;
        setConnectionCapabilities(capabilities);
        setActive();
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        remoteConference.setCallAudioState(state);
    }

    @Override
    public void onDisconnect() {
        remoteConference.disconnect();
    }

    @Override
    public void onHold() {
        remoteConference.hold();
    }

    @Override
    public void onMerge(Connection c) {
        remoteConference.merge();
    }

    @Override
    public void onPlayDtmfTone(char c) {
        remoteConference.playDtmfTone(c);
    }

    @Override
    public void onSeparate(Connection c) {
        // The local participant is translated back to its remote counterpart through the registry
        // before the remote conference is asked to split it out.
        RemoteConnection rc = registry.getRemoteConnection(c);
        remoteConference.separate(rc);
    }

    @Override
    public void onStopDtmfTone() {
        remoteConference.stopDtmfTone();
    }

    @Override
    public void onUnhold() {
        remoteConference.unhold();
    }

    /**
     * Only remote active, dialing and holding states are mapped onto this conference; any other
     * state code leaves the local state unchanged.
     */
    final void setRemoteState(int newState) {
        switch (newState) {
            case Connection.STATE_ACTIVE:
                setActive();
                break;
            case Connection.STATE_DIALING:
                setDialing();
                break;
            case Connection.STATE_HOLDING:
                setOnHold();
        }
    }
}
