/*
 * Keeps BlockedListActivity's country picker current: both a BlockManager load and a change
 * rebuild it, called directly on the notifying thread.
 */
package com.orange.phone.settings.block;

import com.orange.phone.util.BlockStateListener;

class BlockedListRefreshListener implements BlockStateListener {

    final BlockedListActivity activity;

    BlockedListRefreshListener(BlockedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded() {
        activity.reloadBlockedCountries();
    }

    @Override
    public void onChanged() {
        activity.reloadBlockedCountries();
    }
}
