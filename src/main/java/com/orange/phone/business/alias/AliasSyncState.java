/*
 * Sync outcomes with int codes 0, 1 and 2, also indexed by code in a static table filled when the
 * class loads.
 */
package com.orange.phone.business.alias;

import android.util.SparseArray;

public enum AliasSyncState {
    UNKNOWN(0),
    DONE(1),
    FAILED(2);

    private static SparseArray<AliasSyncState> statesByValue = new SparseArray<>();
    private final int mValue;

    static {
        for (AliasSyncState aliasSyncState : values()) {
            statesByValue.put(aliasSyncState.getValue(), aliasSyncState);
        }
    }

    AliasSyncState(int i) {
        this.mValue = i;
    }

    public final int getValue() {
        return this.mValue;
    }
}
