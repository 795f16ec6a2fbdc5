/*
 * Copies the events of a remote conference onto the AliasConference that wraps it. When a member
 * joins or leaves, its remote connection is mapped to the local connection through the
 * conference's registry, and both the conference's own connections collection and the telecom
 * Conference are updated. Capability, property, state, disconnect and destroy events are passed
 * through to the wrapper.
 */
package com.orange.phone.business.alias;

import android.annotation.TargetApi;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.RemoteConference;
import android.telecom.RemoteConnection;

class RemoteConferenceCallback extends RemoteConference.Callback {
    /**
     * Target of every callback; its registry is read and its connections collection is changed
     * here.
     */
    final AliasConference conference;

    RemoteConferenceCallback(AliasConference aliasConference) {
        this.conference = aliasConference;
    }

    @Override // android.telecom.RemoteConference.Callback
    public void onConnectionAdded(RemoteConference remoteConference, RemoteConnection remoteConnection) {
        String tag = AliasConference.TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("RemoteConference.onConnectionAdded (size ");
        sb.append(this.conference.connections.size());
        sb.append(")");
        // The local connection is found through the registry, and both the conference's own
        // collection and the telecom Conference are updated so either one lists the member.
        Connection connection = this.conference.registry.getConnection(remoteConnection);
        this.conference.connections.add(connection);
        this.conference.addConnection(connection);
    }

    @Override // android.telecom.RemoteConference.Callback
    public void onConnectionCapabilitiesChanged(RemoteConference remoteConference, int i) {
        String tag = AliasConference.TAG;
        // The new capabilities replace the wrapper's previous set as they are.
        this.conference.setConnectionCapabilities(i);
    }

    @Override // android.telecom.RemoteConference.Callback
    @TargetApi(25)
    public void onConnectionPropertiesChanged(RemoteConference remoteConference, int i) {
        String tag = AliasConference.TAG;
        // The new properties replace the wrapper's previous ones as they are.
        this.conference.setConnectionProperties(i);
    }

    @Override // android.telecom.RemoteConference.Callback
    public void onConnectionRemoved(RemoteConference remoteConference, RemoteConnection remoteConnection) {
        String tag = AliasConference.TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("RemoteConference.onConnectionRemoved (size ");
        sb.append(this.conference.connections.size());
        sb.append(")");
        Connection connection = this.conference.registry.getConnection(remoteConnection);
        // The removal matches only if the registry returns the same local connection that
        // onConnectionAdded stored for this remote connection.
        this.conference.connections.remove(connection);
        this.conference.removeConnection(connection);
    }

    @Override // android.telecom.RemoteConference.Callback
    public void onDestroyed(RemoteConference remoteConference) {
        String tag = AliasConference.TAG;
        // When the remote conference is destroyed, the local wrapper is destroyed too.
        this.conference.destroy();
    }

    @Override // android.telecom.RemoteConference.Callback
    public void onDisconnected(RemoteConference remoteConference, DisconnectCause disconnectCause) {
        String tag = AliasConference.TAG;
        // The remote disconnect cause is passed on unchanged.
        this.conference.setDisconnected(disconnectCause);
    }

    @Override // android.telecom.RemoteConference.Callback
    public void onStateChanged(RemoteConference remoteConference, int i, int i2) {
        String tag = AliasConference.TAG;
        // Only the new state i2 is forwarded; the previous state i is ignored.
        this.conference.setRemoteState(i2);
    }
}
