package com.orange.watchcommunication;

public final class WatchComServiceHelper {

    /**
     * Stop WatchCom service
     *
     * @param connectionListener listener for WatchCom
     */
    public static void stopService(WatchComListener connectionListener) {
        // The listener argument is never used; this only stops the service.
        WatchComService.stop();
    }
}
