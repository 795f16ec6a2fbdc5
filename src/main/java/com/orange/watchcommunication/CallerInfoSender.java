/*
 * Carries one WatchCallerInfo through WatchComService's node lookup. When a nearby watch node is
 * found, onMessage sends the info to that node through the service. When none is found, onReady
 * hands this sender to WatchComServiceHelper.stopService.
 */
package com.orange.watchcommunication;

import com.orange.watchcommunication.model.WatchCallerInfo;

/**
 * Implementation of the WatchComListener to send the caller info to the watch.
 */
public final class CallerInfoSender implements WatchComListener {

    private final WatchComService service;
    private final WatchCallerInfo callerInfo;

    public CallerInfoSender(WatchComService service, WatchCallerInfo callerInfo) {
        this.service = service;
        this.callerInfo = callerInfo;
    }

    @Override
    public void onReady() {
        WatchComServiceHelper.stopService(this);
    }

    @Override
    public final void onMessage(String nodeId) {
        this.service.sendCallerInfoToWatch(this.callerInfo, nodeId);
    }
}
