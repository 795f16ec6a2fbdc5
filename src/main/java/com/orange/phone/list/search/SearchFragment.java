/*
 * Base list fragment for contact search: onCreateView inflates the layout, attaches a
 * SearchContactAdapter and then calls the subclass's initList, while a global layout listener
 * later calls onLayoutReady once the view is laid out. setQuery pushes changed text to the adapter
 * and asks the subclass to refreshList, and swapCursor hands new results to the adapter. The
 * adapter is released in onDestroyView.
 */
package com.orange.phone.list.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.orange.labs.dialler.R;

public abstract class SearchFragment extends ListFragment {

    private SearchContactAdapter adapter;
    /**
     * Starts as the empty string, so an initial setQuery("") is ignored.
     */
    private String query = "";

    TextView noResultView;

    /**
     * Read by SearchScrollListener each time scrolling starts; it may stay null.
     */
    OnSearchScrollCallback scrollCallback;

    public SearchFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        adapter.release();

        super.onDestroyView();
    }

    public void setQuery(String q) {
        // check if we should refresh the list
        if (!TextUtils.equals(query, q)) {
            query = q;
            if (adapter != null) {
                adapter.setQuery(query);

                refreshList();
            }
        }
    }

    public void swapCursor(Cursor cursor) {
        // Needs the adapter, so it is only valid after onCreateView has created it.
        adapter.swapCursor(cursor);
    }

    String getQuery() {
        return query;
    }

    SearchContactAdapter getAdapter() {
        return adapter;
    }

    abstract void initList();
    abstract void refreshList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.od_regular_search_fragment, container, false);

        // no result view
        noResultView = (TextView) view.findViewById(R.id.search_no_result);

        // callbacks after view layout
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new SearchLayoutListener(this, view));

        // setup the searchAdapter
        adapter = new SearchContactAdapter(getActivity(), null);
        setListAdapter(adapter);
        initList();

        return view;
    }

    public void setScrollCallback(OnSearchScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    public abstract void onLayoutReady();
}
