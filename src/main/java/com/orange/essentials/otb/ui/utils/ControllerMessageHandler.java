/*
 * Handles delayed controller messages on the handler's thread: what 1 hides the controls, and what
 * 2 refreshes progress and reposts itself while the controls show, nobody drags and the player can
 * pause.
 */
package com.orange.essentials.otb.ui.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ControllerMessageHandler extends Handler {
    /**
     * Held weakly so queued messages never keep the controller alive; once it is collected,
     * messages do nothing.
     */
    private final WeakReference viewRef;

    ControllerMessageHandler(VideoControllerView videoControllerView) {
        this.viewRef = new WeakReference(videoControllerView);
    }

    @Override
    public void handleMessage(Message msg) {
        VideoControllerView view = (VideoControllerView) this.viewRef.get();
        if (view != null && view.player != null) {
            switch (msg.what) {
                case 1:
                    view.hide();
                    return;
                case 2:
                    int pos = view.updateProgress();
                    // keep refreshing the progress at the next full second
                    if (!view.dragging && view.showing && view.player.canPause()) {
                        msg = obtainMessage(2);
                        // At position 2300 ms the delay is 1000 - 300 = 700 ms.
                        sendMessageDelayed(msg, (long) (1000 - (pos % 1000)));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
