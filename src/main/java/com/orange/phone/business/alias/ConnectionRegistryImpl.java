/*
 * Backs the registry with two maps held by AliasConnectionService, one keyed by local connection
 * and one by remote. Lookups read them directly, and getCount reports the size of the remote-keyed
 * map.
 */
package com.orange.phone.business.alias;

import android.telecom.Connection;
import android.telecom.RemoteConnection;

class ConnectionRegistryImpl implements ConnectionRegistry {
    final AliasConnectionService service;

    ConnectionRegistryImpl(AliasConnectionService cs) {
        service = cs;
    }

    @Override
    public RemoteConnection getRemoteConnection(Connection c) {
        return service.remoteConnectionsByConnection.get(c);
    }

    @Override
    public Connection getConnection(RemoteConnection rc) {
        return service.connectionsByRemote.get(rc);
    }

    @Override
    public void removeConnection(RemoteConnection rc) {
        // The local key is read from the remote-keyed map first; removing the remote entry first
        // would lose it and leave the other map's entry behind.
        Connection c = service.connectionsByRemote.get(rc);
        service.remoteConnectionsByConnection.remove(c);
        service.connectionsByRemote.remove(rc);
    }

    @Override
    public int getCount() {
        return service.connectionsByRemote.size();
    }
}
