/*
 * Two-way lookup between local Connections and their RemoteConnections, with removal by remote key
 * and a count of tracked pairs.
 */
package com.orange.phone.business.alias;

import android.telecom.Connection;
import android.telecom.RemoteConnection;

public interface ConnectionRegistry {
    RemoteConnection getRemoteConnection(Connection c);

    Connection getConnection(RemoteConnection rc);

    void removeConnection(RemoteConnection rc);

    /**
     * Return the number of existing connections.
     */
    int getCount();
}
