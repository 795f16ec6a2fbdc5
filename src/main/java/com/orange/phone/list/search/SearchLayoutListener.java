package com.orange.phone.list.search;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * We trigger callbacks on layouts to ensure we place some elements once we know their dimensions
 */
class SearchLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {


    final View view;
    final SearchFragment fragment;

    SearchLayoutListener(SearchFragment fragment, View parent) {
        this.fragment = fragment;
        this.view = parent;
    }

    @Override
    public void onGlobalLayout() {
        // The list is set up only once the fragment has its view; the listener then removes itself
        // so this runs a single time.
        if (fragment.getView() != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            fragment.onLayoutReady();

            fragment.getListView().setOnScrollListener(new SearchScrollListener(this));
        }
    }
}
