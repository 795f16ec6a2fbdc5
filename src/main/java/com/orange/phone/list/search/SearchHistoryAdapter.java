/*
 * Feeds search-history entries into a list view. Each row shows an entry's text and a remove
 * control. A single remove listener serves every row and finds its entry through the view tag.
 * setItems swaps the list and refreshes the view.
 */
package com.orange.phone.list.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.database.SearchHistoryEntry;

import java.util.List;

class SearchHistoryAdapter extends BaseAdapter {
    /**
     * One listener is shared by all rows; it learns which entry to remove from the tag set in
     * getView.
     */
    private final View.OnClickListener removeClickListener = new HistoryRemoveListener(this);
    SearchHistoryListener listener;
    /**
     * Elements are cast to SearchHistoryEntry in getView.
     */
    List items;
    private Context context;

    SearchHistoryAdapter(Context context, SearchHistoryListener listener, List items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryEntry entry = (SearchHistoryEntry) items.get(position);
        // Recycled views are reused, and only a null convertView is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.global_search_history_item, null);
        }
        // Both the row and its remove view are tagged with the entry, so click handlers can
        // recover it.
        convertView.setTag(entry);
        TextView textView = convertView.findViewById(R.id.search_history_text);
        textView.setText(entry.searchText);
        View removeView = convertView.findViewById(R.id.search_history_remove);
        removeView.setTag(entry);
        removeView.setOnClickListener(removeClickListener);
        return convertView;
    }

    public void setItems(List items) {

        // Only the reference is replaced, and notifyDataSetChanged makes the list rebind.
        this.items = items;
        notifyDataSetChanged();
    }
}
