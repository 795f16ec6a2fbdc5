/*
 * Forwards a loaded count to the owning ListsFragment's tab layout as its unread count.
 */
package com.orange.phone.list;

import com.orange.phone.suggestedcalls.CountListener;

class ListsCountListener implements CountListener {
    final ListsFragment fragment;

    ListsCountListener(final ListsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountLoaded(final int count) {
        // When the tab layout is not set, the count is dropped.
        if (null != fragment.tabLayout) {
            fragment.tabLayout.setUnreadCount(count, 0);
        }
    }
}
