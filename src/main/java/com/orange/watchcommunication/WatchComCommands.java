package com.orange.watchcommunication;

import android.content.Context;

import com.orange.watchcommunication.model.WatchCallerInfo;

/**
 * Each command takes a Context because the sender needs one to start the service that talks to the
 * watch.
 */
public interface WatchComCommands {

    /**
     * Send the whole information about number to the watch
     */
    void sendInfoFetched(final Context context, final WatchCallerInfo watchCallerInfo);

    /**
     * Send call state to the watch
     */
    void sendCallState(final Context context, final String number, final String oldState, final String newState, final boolean isOverlayMode);

    /**
     * Send the message content to the watch
     */
    void sendMessage(final Context context, final String path, final boolean message);

}
