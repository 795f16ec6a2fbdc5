package com.orange.phone.util;

/**
 * Interface to listen {@link BlockManager} state changes
 */
public interface BlockStateListener {

    /**
     * Notifies a change in block status
     */
    void onChanged();

    /**
     * Notifies the loading of persistent data into memory cache
     */
    void onLoaded();
}
