/*
 * Forwards each foreground change from the detector to the core. The log manager learns whether
 * the app is in the background, and when the app comes to the foreground the service manager tries
 * to show the next queued campaign.
 */
package com.dorbevex.android.internal;

import com.dorbevex.android.internal.lifecycle.foreground.ForegroundDetector;

/**
 * Tells the SDK when the app comes to the foreground or leaves it: sessions follow, and queued
 * campaigns get their chance to show once the app is in front.
 */
class ForegroundListener implements ForegroundDetector.ForegroundStateListener {

    private final DorbeVexCore core;

    ForegroundListener(DorbeVexCore core) {
        this.core = core;
    }

    @Override
    public void foregroundStateChanged(boolean foreground) {
        core.getLogManager().setInBackground(!foreground);
        if (foreground) {
            core.getServiceManager().tryDisplayNext();
        }
    }
}
