/*
 * Forwards a cursor's data-set change to the adapter's notifyDataSetChanged, so the RecyclerView
 * rebinds its rows.
 */
package com.orange.phone.calllog;

import android.database.DataSetObserver;

class CallLogDataSetObserver extends DataSetObserver {
    final GroupedCursorAdapter adapter;

    CallLogDataSetObserver(GroupedCursorAdapter adapter) {
        this.adapter = adapter;
    }

    public void onChanged() {
        this.adapter.notifyDataSetChanged();
    }
}
