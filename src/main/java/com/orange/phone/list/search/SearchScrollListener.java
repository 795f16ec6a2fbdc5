/*
 * Listens to the search list's scroll state; SearchLayoutListener installs it after the first
 * layout. When scrolling starts it hides the soft keyboard for the list's window and then notifies
 * the fragment's scrollCallback, reaching the fragment through the layout listener it was built
 * with.
 */
package com.orange.phone.list.search;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

/**
 * Dismiss the keyboard once the user scrolls
 */
class SearchScrollListener implements AbsListView.OnScrollListener {


    /**
     * Used only to reach the fragment, for its activity and scrollCallback.
     */
    final SearchLayoutListener owner;

    SearchScrollListener(SearchLayoutListener fragment) {
        this.owner = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hide input method only when the list view is scrolled.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Any non-idle state, touch scroll or fling, gets here; the activity check avoids
            // asking a finishing or destroyed activity for the input method service.
            if (view != null) {
                final Activity activity = owner.fragment.getActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    final InputMethodManager imm = (InputMethodManager)
                            owner.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            // The callback runs even when the keyboard could not be hidden.
            if (owner.fragment.scrollCallback != null) {
                owner.fragment.scrollCallback.onSearchScroll();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }
}
