/*
 * One-shot layout listener that adds the call-number footer to the fragment's list once the
 * fragment has a view. It then re-applies query3 so the new footer's visibility matches the
 * current query.
 */
package com.orange.phone.list.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.orange.labs.dialler.R;

class SearchFooterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ODRegularSearchFragment fragment;
    final LayoutInflater inflater;
    final View view;
    SearchFooterLayoutListener(ODRegularSearchFragment fragment, LayoutInflater inflater, View view) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.view = view;
    }
    @Override
    public void onGlobalLayout() {
        // While the fragment has no view, the listener stays registered and tries again on the
        // next layout. Once a view exists, the listener is removed even if the list view is null,
        // and in that case the footer is never added.
        if (fragment.getView() != null) {
            if (fragment.getListView() != null) {
                fragment.callNumberItemView = inflater.inflate(R.layout.od_search_call_number_item, fragment.getListView(), false);
                fragment.callNumberItemView.setOnClickListener(fragment.callClickListener);
                fragment.getListView().addFooterView(fragment.callNumberItemView);
                // Re-applying the query is what sets the visibility of the newly created footer.
                fragment.setQuery(fragment.query3);
            }
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
