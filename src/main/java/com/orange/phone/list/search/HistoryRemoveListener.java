/*
 * Removes the history entry tagged on the clicked view from the adapter's list and redraws the
 * list. It then passes the same entry to the adapter's listener.
 */
package com.orange.phone.list.search;

import android.view.View;

import com.orange.phone.database.SearchHistoryEntry;

/**
 * When pressed, removes an item from the history
 */
class HistoryRemoveListener implements View.OnClickListener {

  final SearchHistoryAdapter adapter;

  HistoryRemoveListener(SearchHistoryAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    SearchHistoryEntry item = (SearchHistoryEntry) v.getTag();
    adapter.items.remove(item);
    adapter.notifyDataSetChanged();

    adapter.listener.onHistoryRemove(item);
  }
}
