/*
 * Handles a tap on a ringtone row. Tapping an unselected row makes it the only selected item,
 * redraws the list and notifies the adapter's listener. Tapping the already selected row does
 * nothing.
 */
package com.orange.phone.settings.ringtone;

import android.view.View;

import java.util.List;

class SelectClickListener implements View.OnClickListener {

    final RingtoneAdapter adapter;

    SelectClickListener(RingtoneAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        RingtoneItem ringtoneItem = (RingtoneItem) v.getTag();
        if (!ringtoneItem.isSelected()) {
            for (RingtoneItem item : (List<RingtoneItem>) adapter.items) {
                item.setSelected(false);
            }
            ringtoneItem.setSelected(true);
            adapter.notifyDataSetChanged();
            adapter.listener.onSelect(ringtoneItem);

        }
    }
}
