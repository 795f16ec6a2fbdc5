package com.orange.watchcommunication;

/**
 * Message sender to send a call state change notification to the watch.
 * The path of the messages depends of the situation:
 *   /od/call_answered
 *   /od/call_answered_overlay_mode
 *   /od/call_answered_from_phone
 *   /od/call_disconnected
 */
public final class CallStateNotifier implements WatchComListener {

    private final WatchComService service;
    private final String number;
    private final String oldState;
    private final String newState;
    private final boolean overlayMode;

    public CallStateNotifier(WatchComService service, String number, String oldState, String newState, boolean overlayMode) {
        this.service = service;
        this.number = number;
        this.oldState = oldState;
        this.newState = newState;
        this.overlayMode = overlayMode;
    }

    @Override
    public void onReady() {
        // With no connected watch the notification is dropped and the service is stopped.
        WatchComServiceHelper.stopService(this);
    }

    @Override
    public final void onMessage(String nodeId) {
        // The choice of path is made in WatchComService.notifyWatchOfCallStateChange from the two
        // states.
        this.service.notifyWatchOfCallStateChange(this.number, this.oldState, this.newState, overlayMode, nodeId);
    }
}
