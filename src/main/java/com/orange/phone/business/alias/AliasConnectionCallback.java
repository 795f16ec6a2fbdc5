/*
 * Relays events from a RemoteConnection to the AliasConnection it belongs to, mostly one to one. A
 * few events are filtered: the local address is kept, the caller name is copied only if none is
 * set, status hints are ignored, and conferenceable remotes are translated through the registry.
 * Destruction restores the ringtone for alias calls and drops the registry entry. Disconnection
 * reports authentication attempts and releases the sphere listener.
 */
package com.orange.phone.business.alias;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.RemoteConnection;
import android.telecom.StatusHints;

import java.util.ArrayList;
import java.util.List;

class AliasConnectionCallback extends RemoteConnection.Callback {
    final AliasConnection aliasConnection;

    AliasConnectionCallback(AliasConnection c) {
        aliasConnection = c;
    }

    @Override
    public void onAddressChanged(RemoteConnection connection, Uri address, int presentation) {
        // Only the presentation comes from the remote. The local address, which may have been
        // normalized or rewritten by a sphere update, is kept.
        aliasConnection.setAddress(aliasConnection.address, presentation);
    }

    @Override
    public void onCallerDisplayNameChanged(RemoteConnection connection, String callerDisplayName,
            int presentation) {
        // A name already set locally, such as the click-to-call name, wins over the remote's.
        if (aliasConnection.getCallerDisplayName() == null) {
            aliasConnection.setCallerDisplayName(callerDisplayName, presentation);
        }
    }

    @Override
    public void onConferenceableConnectionsChanged(RemoteConnection connection,
            List<RemoteConnection> conferenceable) {
        List cnxs = new ArrayList();
        for (RemoteConnection remote : conferenceable) {
            // Each remote peer is swapped for its local Connection from the registry before the
            // list is handed to the local side.
            cnxs.add(aliasConnection.registry.getConnection(remote));
        }
        aliasConnection.setConferenceableConnections(cnxs);
    }

    @Override
    public void onConnectionCapabilitiesChanged(RemoteConnection connection,
            int connectionCapabilities) {
        // This replaces rather than merges, so the capabilities set in the AliasConnection
        // constructor give way to the remote's value.
        aliasConnection.setConnectionCapabilities(connectionCapabilities);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void onConnectionEvent(RemoteConnection connection, String event, Bundle extras) {
        aliasConnection.sendConnectionEvent(event, extras);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void onConnectionPropertiesChanged(RemoteConnection connection, int connectionProperties) {
        aliasConnection.setConnectionProperties(connectionProperties);
    }

    @Override
    public void onDestroyed(RemoteConnection connection) {
        // If phone disconnect the remote, set destroyed and restore ring tone.
        if (aliasConnection.isAlias) {
            aliasConnection.sphereState.restoreRingtone();
        }
        // The registry entry is removed after the local destroy, so getCount no longer counts this
        // call.
        aliasConnection.destroy();
        aliasConnection.registry.removeConnection(connection);
    }

    @Override
    public void onDisconnected(RemoteConnection connection, DisconnectCause disconnectCause) {
        // If already disconnected, keep the current state
        if (aliasConnection.getState() != Connection.STATE_DISCONNECTED) {
            aliasConnection.setDisconnected(disconnectCause);
        }
        // Error feedback, the authentication attempt update and listener release run even when the
        // state was already disconnected, for example after onReject.
        aliasConnection.showDisconnectError(disconnectCause);
        AliasManager.getInstance()
                .updateAuthAttempts(aliasConnection.incoming, aliasConnection.sphere);
        aliasConnection.releaseReceiver();
    }

    @Override
    public void onPostDialChar(RemoteConnection connection, char nextChar) {
        aliasConnection.setNextPostDialChar(nextChar);
    }

    @Override
    public void onPostDialWait(RemoteConnection connection, String remainingDigits) {
        aliasConnection.setPostDialWait(remainingDigits);
    }

    @Override
    public void onRingbackRequested(RemoteConnection connection, boolean ringbackRequested) {
        aliasConnection.setRingbackRequested(ringbackRequested);
    }

    @Override
    public void onStateChanged(RemoteConnection connection, int state) {
        // State mapping, including recovery from a hold reported right after answering, lives in
        // AliasConnection.setRemoteState.
        aliasConnection.setRemoteState(state);
    }

    /**
     * Remote hints are dropped, so the sphere hints set by AliasConnection remain shown.
     */
    @Override
    public void onStatusHintsChanged(RemoteConnection connection, StatusHints statusHints) {
    }

    @Override
    public void onVideoStateChanged(RemoteConnection connection, int videoState) {
        aliasConnection.setVideoState(videoState);
    }

    @Override
    public void onVoipAudioChanged(RemoteConnection connection, boolean isVoip) {
        aliasConnection.setAudioModeIsVoip(isVoip);
    }

}
