/*
 * Bridges BlockManager callbacks to an AbstractListActivity: a finished load reposts refreshList
 * onto the UI thread, while block changes are ignored.
 */
package com.orange.phone.settings.block;

import com.orange.phone.util.BlockStateListener;

class ActivityRefreshListener implements BlockStateListener {

    final AbstractListActivity activity;

    ActivityRefreshListener(AbstractListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded() {
        activity.runOnUiThread(() -> activity.refreshList());
    }

    @Override
    public void onChanged() {
        // nothing to do
    }
}
