/*
 * Lets components that Android creates itself receive the running core.
 */
package com.norlenor.internal;

import com.dorbevex.android.internal.DorbeVexCore;

/**
 * A part of the SDK that Android creates on its own (activity, receiver, task, callback) and that
 * gets its collaborators from the running SDK core through NorleNorInternal.componentInit.
 */
public interface FaInternalComponent {
    /**
     * Runs while NorleNorInternal holds its lock, and only after a core has been set.
     */
    void init(DorbeVexCore core);
}
