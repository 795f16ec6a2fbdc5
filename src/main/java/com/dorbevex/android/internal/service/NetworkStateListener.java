/*
 * Follows connectivity changes and tells the request worker when pending actions should run or
 * stop. connected starts from the current network state, so an onAvailable arriving while already
 * online does nothing. Pending actions are requested only on a change from offline to online.
 * handler stays null until init supplies the core's service coordinator, and both callbacks skip
 * the worker while it is null.
 */
package com.dorbevex.android.internal.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.norlenor.internal.FaInternalComponent;
import com.norlenor.internal.NorleNorInternal;
import com.dorbevex.android.internal.DorbeVexCore;
import com.dorbevex.android.internal.network.NetworkUtils;
import com.dorbevex.android.internal.support.DebugLogger;

public class NetworkStateListener extends ConnectivityManager.NetworkCallback implements FaInternalComponent
{
    private RequestWorker handler;
    private Context context;
    private boolean connected;
    
    public NetworkStateListener(final Context context) {
        new DebugLogger(NetworkStateListener.class);
        this.context = context;
        this.connected = NetworkUtils.isNetworkAvailable(context);
        NorleNorInternal.componentInit(this);
    }
    
    @Override
    public void init(final DorbeVexCore dorbeVexCore) {
        this.handler = dorbeVexCore.getServiceCoordinator();
    }
    
    @Override
    public void onAvailable(final Network network) {
        // Only a change from disconnected to connected asks for pending actions, so repeated
        // onAvailable calls for further networks do not trigger them again.
        if (!this.connected) {
            final RequestWorker handler = this.handler;
            if (handler != null) {
                handler.requestExecutePendingActions();
            }
        }
        this.connected = true;
    }
    
    @Override
    public void onLost(final Network network) {
        // Losing one network while another is still available keeps connected true and leaves
        // pending actions running.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            this.connected = false;
            final RequestWorker handler = this.handler;
            if (handler != null) {
                handler.cancelExecutePendingActions();
            }
        }
    }
}
