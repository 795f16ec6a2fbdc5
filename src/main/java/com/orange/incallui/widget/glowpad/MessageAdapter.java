/*
 * List adapter that shows the reject messages in the pad's message list, one text row per item.
 */
package com.orange.incallui.widget.glowpad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.labs.dialler.R;

import java.util.ArrayList;
import java.util.List;

class MessageAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 0 before setItems. setItems keeps the given list by reference,
     * and every item must be a CharSequence because getView casts it.
     */
    private List items = new ArrayList(0);

    void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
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
        // Every row reports id 0, so clicks are resolved by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row only has its text replaced; a new row is inflated only when none is
        // offered.
        if (view == null) {
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            view = inf.inflate(R.layout.od_glow_pad_message_item, parent, false);
        }
        TextView text = view.findViewById(R.id.glow_pad_message);
        text.setText((CharSequence) items.get(position));
        return view;
    }
}
