/*
 * Refreshes the search list when block state changes by posting notifyDataSetChanged to the
 * adapter's handler, so it runs on that handler's thread. Load completion is ignored.
 */
package com.orange.phone.list.search;

import com.orange.phone.util.BlockStateListener;

class SearchAdapterRefreshListener implements BlockStateListener {
    final SearchContactAdapter adapter;
    SearchAdapterRefreshListener(SearchContactAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onChanged() {
        adapter.handler.post(() -> adapter.notifyDataSetChanged());
    }

    @Override
    public void onLoaded() {

    }
}
