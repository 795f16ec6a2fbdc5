/*
 * Callbacks from the ringtone list rows for play taps and selections.
 */
package com.orange.phone.settings.ringtone;

import android.widget.TextView;

interface RingtoneActionListener {

    void onPlay(int resourceId, TextView toggleView);

    void onSelect(RingtoneItem ringtoneItem);
}
