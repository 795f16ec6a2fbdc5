/*
 * Links seek bar drags to the shared presenter. Every progress change refreshes the layout's bar
 * and time text using the bar's own max as duration. A drag start pauses playback and records
 * whether it was playing, and the drag end seeks to the new spot, resuming if it had been playing.
 */
package com.orange.phone.voicemail;

import android.widget.SeekBar;

class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VoicemailPlaybackLayout layout;

    PlaybackSeekBarListener(VoicemailPlaybackLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        layout.updateProgress(progress, seekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance();
        if (presenter != null) {
            presenter.pauseForInteraction();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance();
        if (presenter != null) {
            presenter.seekTo(seekBar.getProgress());
        }
    }
}
