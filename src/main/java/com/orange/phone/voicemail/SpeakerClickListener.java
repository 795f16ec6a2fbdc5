/*
 * Toggles the speakerphone when the speaker button is clicked. It reads the current route, asks
 * the layout to apply the opposite one, and then records that new route in the presenter for later
 * restores.
 */
package com.orange.phone.voicemail;

import android.view.View;

class SpeakerClickListener implements View.OnClickListener {

    final VoicemailPlaybackLayout layout;

    SpeakerClickListener(VoicemailPlaybackLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance();
        if (presenter != null) {
            boolean isOnSpeaker = !presenter.isSpeakerphoneOn();
            layout.setSpeakerphoneState(isOnSpeaker);
            presenter.savePreviousSpeakerState();
        }
    }
}
