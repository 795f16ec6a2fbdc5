/*
 * Backs the ringtone list. Each row shows an item's name, a selected or empty check icon and a
 * listen or pause label, all drawn from the item's flags. Rows and their listen labels carry the
 * item as a tag so the shared click listeners can find it. Those listeners and the methods here
 * change the flags and then call notifyDataSetChanged, so every row is redrawn.
 */
package com.orange.phone.settings.ringtone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;

import java.util.List;

class RingtoneAdapter extends BaseAdapter {

    /**
     * Raw list that must hold only RingtoneItem objects, because getView and both listeners cast
     * each element.
     */
    List items;
    RingtoneActionListener listener;
    private Context context;
    /**
     * One instance of each listener is set on every row; it reads the item from the clicked view's
     * tag.
     */
    private View.OnClickListener selectListener = new SelectClickListener(this);
    private View.OnClickListener playListener = new PlayClickListener(this);

    RingtoneAdapter(Context context, List items, RingtoneActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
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
        // The id is the row position, not the item's resource id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RingtoneItem ringtoneItem = (RingtoneItem) items.get(position);

        View v = convertView;

        // A recycled row is reused, and the text, icon, label, tags and listeners below are all
        // rewritten, so nothing from its previous item remains.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(  Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.ringtone_list_item, null);
        }

        String name = ringtoneItem.getName();
        TextView textView = v.findViewById(R.id.soundSettingsRingtoneName);
        textView.setText(name);

        boolean selected = ringtoneItem.isSelected();

        ImageView select = v.findViewById(R.id.ringtoneDiallerCheck);
        if (selected) {
            select.setImageDrawable(context.getDrawable(R.drawable.ic_select_selected));
            select.setContentDescription(context.getString(R.string.selected_contentDescription));
        } else {
            select.setImageDrawable(context.getDrawable(R.drawable.ic_select_empty));
            select.setContentDescription(context.getString(R.string.unselected_contentDescription));
        }

        //dummy tag, directly from adapter items
        v.setTag(ringtoneItem);
        v.setOnClickListener(selectListener);

        TextView listenTextView = v.findViewById(R.id.soundSettingsListen);
        boolean play = ringtoneItem.isPlaying();
        if (play) {
            listenTextView.setText(context.getString(R.string.settingsSound_ringtone_pause));
        } else {
            listenTextView.setText(context.getString(R.string.settingsSound_ringtone_listen));
        }

        listenTextView.setTag(ringtoneItem);
        listenTextView.setOnClickListener(playListener);

        return v;
    }

    /**
     * Selects every item whose name matches ignoring case and deselects the rest; a null or
     * unknown name leaves nothing selected.
     */
    void selectByName(String name) {
        for (Object item : items) {
            RingtoneItem ringtoneItem = (RingtoneItem) item;
            ringtoneItem.setSelected(ringtoneItem.getName().equalsIgnoreCase(name));
        }
        notifyDataSetChanged();
    }

    /**
     * Resets only the playing flags: every label returns to listen and the selected row is kept.
     */
    void clearSelection() {
        for (Object item : items) {
            RingtoneItem ringtoneItem = (RingtoneItem) item;
            ringtoneItem.setPlaying(false);
        }
        notifyDataSetChanged();
    }
}
