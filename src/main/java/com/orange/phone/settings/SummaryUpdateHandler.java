/*
 * Handler that copies a ringtone summary text from a message into the owning fragment's ringtone
 * preference.
 */
package com.orange.phone.settings;

import android.os.Handler;
import android.os.Message;

class SummaryUpdateHandler extends Handler {
    final SoundSettingsFragment owner;
    
    SummaryUpdateHandler(SoundSettingsFragment soundSettingsFragment) {
        owner = soundSettingsFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message code 1 is handled, with its obj expected to be a CharSequence; other codes
        // are ignored.
        if (msg.what == 1) {
            owner.ringtonePreference.setSummary((CharSequence) msg.obj);
        }
    }
}
