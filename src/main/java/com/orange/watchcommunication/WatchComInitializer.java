package com.orange.watchcommunication;

/**
 * Class to initialize the communication with the watch.
 */
public final class WatchComInitializer {

    /**
     * Create the main interface for the watch communication and register the interface to get
     * information from the watch (answers, caller info...)
     *
     * @param controller: interface used by the watch service to ask call information when needed
     *
     * @return the interface used send information to the watch.
     */
    public WatchComCommands createWatchComInterface(WatchCallController controller) {
        // The controller must be registered before any watch message arrives, because the service
        // reads it without a null check.
        WatchComService.initWatchCallInterface(controller);
        return WatchComService.getWatchComServiceInterface();
    }
}
