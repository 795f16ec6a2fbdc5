/*
 * Shows or hides the contacts fast scroller after each layout, reaching directly into the adapter,
 * fast scroller and list fields of ContactsFragment.
 */
package com.orange.phone.list.contacts;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager of the contacts list. Once the rows are laid out, the fast scroller and the
 * section headers are only wired when the list is longer than the screen.
 */
final class ContactsLayoutManager extends LinearLayoutManager {

    private final ContactsFragment fragment;

    ContactsLayoutManager(ContactsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Layout can complete while the fragment has no adapter yet; nothing is decided in that
        // case.
        if (fragment.adapter == null) {
            return;
        }
        // Counts the rows on screen. With rows 3 to 12 visible the count is 10, so 11 or more
        // items turn the scroller on.
        int itemsShown = findLastVisibleItemPosition() - findFirstVisibleItemPosition() + 1;
        if (fragment.adapter.getItemCount() > itemsShown) {
            fragment.fastScroller.setVisibility(View.VISIBLE);
            fragment.recyclerView.setOnScrollChangeListener(fragment);
        } else {
            fragment.fastScroller.setVisibility(View.GONE);
        }
    }
}
