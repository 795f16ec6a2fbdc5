/*
 * Keeps the one running core in a static field. Components that Android creates, such as
 * activities and receivers, fetch their dependencies from it through componentInit.
 */
package com.norlenor.internal;

import com.dorbevex.android.internal.DorbeVexCore;

/**
 * Hands the running SDK core to the components that Android creates without it.
 */
public final class NorleNorInternal {

    /**
     * Null until setHub runs; setting it to null again makes componentInit refuse every component.
     */
    private static DorbeVexCore hub;

    private NorleNorInternal() {
    }

    public static synchronized void setHub(DorbeVexCore core) {
        hub = core;
    }

    /**
     * Initialises the component with the core; false when the SDK is not initialised yet.
     */
    public static synchronized boolean componentInit(FaInternalComponent component) {
        // Callers must handle false, usually by stopping, because the component has received
        // nothing.
        if (hub == null) {
            return false;
        }
        component.init(hub);
        return true;
    }
}
