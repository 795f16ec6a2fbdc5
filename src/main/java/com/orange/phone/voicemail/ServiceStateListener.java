/*
 * Phone state listener that has the VoicemailFragmentManager recompute its fragment on each
 * service state change. When the fragment changed and a listener is set, it passes the new
 * fragment to that listener.
 */
package com.orange.phone.voicemail;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

class ServiceStateListener extends PhoneStateListener {
    final VoicemailFragmentManager manager;

    ServiceStateListener(VoicemailFragmentManager voicemailManager) {
        this.manager = voicemailManager;
    }

    @Override
    public synchronized void onServiceStateChanged(ServiceState serviceState) {
        boolean hasFragmentChanged = this.manager.updateFragment();
        if (this.manager.listener != null && hasFragmentChanged) {
            this.manager.listener.showFragment(this.manager.getFragment());
        }
    }
}
