/*
 * Handles taps on the reject-message list and forwards the result to the pad's call listener.
 */
package com.orange.incallui.widget.glowpad;

import android.view.View;
import android.widget.AdapterView;

class MessageItemClickListener implements AdapterView.OnItemClickListener {

    final ODGlowPadView pad;

    MessageItemClickListener(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // The last row acts as the end-all-calls entry. Every other row's string is sent as the
        // rejection message.
        if (position == parent.getCount() - 1) {
            pad.callListener.endAllCalls();
        }
        else {
            String message = (String) parent.getItemAtPosition(position);
            pad.callListener.rejectWithMessage(message);
        }
    }
}
