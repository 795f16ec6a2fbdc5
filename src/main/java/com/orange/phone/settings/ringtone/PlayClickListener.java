/*
 * Handles taps on a row's listen button: it reads the row's item from the view tag, leaves at most
 * one item marked playing, redraws the list and passes the item id and button to the adapter's
 * listener.
 */
package com.orange.phone.settings.ringtone;

import android.view.View;
import android.widget.TextView;

import java.util.List;

class PlayClickListener implements View.OnClickListener {

    final RingtoneAdapter adapter;

    PlayClickListener(RingtoneAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        RingtoneItem ringtoneItem = (RingtoneItem) v.getTag();
        TextView button = (TextView) v;
        // Computed before the reset loop below, which would otherwise clear this flag first.
        boolean newStatusIsPlaying = !ringtoneItem.isPlaying();
        //to be sure to have only 1 item set play
        for (RingtoneItem item : (List<RingtoneItem>) adapter.items) {
            item.setPlaying(false);
        }
        //then enable play on the good one.
        ringtoneItem.setPlaying(newStatusIsPlaying);
        adapter.notifyDataSetChanged();
        adapter.listener.onPlay(ringtoneItem.getId(), button);

    }
}
