package com.orange.watchcommunication;

/**
 * Implementation of the WatchComListener to send a yes/no message on a path to the watch.
 */
public final class WatchMessageSender implements WatchComListener {

    private final WatchComService service;
    private final String path;
    private final boolean message;

    public WatchMessageSender(WatchComService service, String path, boolean message) {
        this.service = service;
        this.path = path;
        this.message = message;
    }

    @Override
    public void onReady() {
        // Runs when no connected watch is found, so the service is stopped without sending.
        WatchComServiceHelper.stopService(this);
    }

    @Override
    public void onMessage(String nodeId) {
        this.service.sendBooleanToWatch(this.path, this.message, nodeId);
    }
}
