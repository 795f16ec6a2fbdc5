/*
 * Binds the voicemail playback widgets to the shared presenter and renders the states it requests.
 * Click and drag handlers look up the presenter through getInstance and skip the call when there
 * is none. The presenter in turn calls back through the PlaybackView methods. While playing,
 * exactly one PositionUpdater at a time refreshes the bar and times; every start or stop path
 * cancels and drops the previous one first.
 */
package com.orange.phone.voicemail;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orange.labs.dialler.R;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Contains UI elements for interacting with the playback of a voicemail.
 */

public class VoicemailPlaybackLayout implements PlaybackView {

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new PlaybackSeekBarListener(this);
    private final View.OnClickListener speakerClickListener = new SpeakerClickListener(this);

    private final View.OnClickListener playPauseClickListener =
            clickedView -> {
                togglePlayPause();
            };
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    private ProgressBar progressBar;
    private ImageButton speakerButton;
    private TextView stateText;
    private TextView positionText;
    private TextView durationText;
    private PositionUpdater updater;
    /**
     * Set by startProgressUpdates and cleared by stopPlayback, resetPlayback and showError;
     * togglePlayPause relies on it instead of querying the media player.
     */
    private boolean playing = false;

    /**
     * The root view must contain all seven ids, because findViewById returns null for a missing
     * one and the listener setup below would then fail.
     */
    public VoicemailPlaybackLayout(View view) {
        seekBar = view.findViewById(R.id.voicemail_playback_seek);
        playPauseButton = view.findViewById(R.id.voicemail_playback_playpause);
        progressBar = view.findViewById(R.id.voicemail_playback_progress);
        speakerButton = view.findViewById(R.id.voicemail_playback_speaker);
        stateText = view.findViewById(R.id.voicemail_playback_state_text);
        positionText = view.findViewById(R.id.voicemail_playback_position_text);
        durationText = view.findViewById(R.id.voicemail_total_duration_text);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playPauseButton.setOnClickListener(playPauseClickListener);
        speakerButton.setOnClickListener(speakerClickListener);
    }

    /**
     * A click with no presenter is ignored; otherwise it pauses when the layout believes playback
     * is running and plays otherwise.
     */
    private void togglePlayPause() {
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance();
        if (presenter == null) {
            return;
        }
        if (playing) {
            presenter.pause();
        } else {
            presenter.play();
        }
    }

    @Override
    public void enableControls() {
        playPauseButton.setEnabled(true);
        speakerButton.setEnabled(true);
        seekBar.setEnabled(true);
    }

    /**
     * Clears progress and disables every control, then re-enables only the seek bar and swaps the
     * spinner for the play button; the presenter re-enables the buttons in onPrepared.
     */
    @Override
    public void showReady() {
        disableControls();
        progressBar.setVisibility(View.INVISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        seekBar.setEnabled(true);
    }

    /**
     * Enables the controls first, then hides the play button and disables the seek bar, so only
     * the spinner shows while a download is pending.
     */
    @Override
    public void showLoading() {
        enableControls();
        stateText.setVisibility(View.GONE);
        playPauseButton.setImageResource(R.drawable.voicemail_play_selector);
        progressBar.setVisibility(View.VISIBLE);
        seekBar.setEnabled(false);
        playPauseButton.setVisibility(View.GONE);
    }

    /**
     * Returns to a zeroed idle state with the play button visible and the seek bar enabled; the
     * content observer calls this when the download wait times out.
     */
    @Override
    public void resetPlayback() {
        playing = false;
        if (updater != null) {
            updater.stopUpdates();
            updater = null;
        }
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        positionText.setText(formatTime(0));
        durationText.setText(formatTime(0));
        playPauseButton.setImageResource(R.drawable.voicemail_play_selector);
        progressBar.setVisibility(View.INVISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        seekBar.setEnabled(true);
    }

    /**
     * Unlike resetPlayback, this leaves the seek bar disabled and shows the error text instead of
     * restoring the play button.
     */
    @Override
    public void showError() {
        playing = false;
        if (updater != null) {
            updater.stopUpdates();
            updater = null;
        }
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        positionText.setText(formatTime(0));
        durationText.setText(formatTime(0));
        playPauseButton.setImageResource(R.drawable.voicemail_play_selector);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(stateText.getContext().getString(R.string.voicemail_playback_error));
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Disables the buttons used to control playback and resets the playback position to 0.
     */
    public void disableControls() {
        playPauseButton.setEnabled(false);
        speakerButton.setEnabled(false);
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        positionText.setText(formatTime(0));
        durationText.setText(formatTime(0));
    }

    /**
     * Clears any text that was being displayed in the text view used to show playback state.
     */
    public void clearStatusText() {
        stateText.setText(null);
        stateText.setVisibility(View.GONE);
    }

    /**
     * Start updating the user interface with the current state of the media player.
     * This method is idempotent in that it will stop any existing updates and then starts some new
     * ones.
     */
    @Override
    public void startProgressUpdates(int duration, ScheduledExecutorService executorService) {
        playing = true;
        playPauseButton.setImageResource(R.drawable.voicemail_pause_selector);
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance();
        if (presenter != null) {
            // Re-applying the presenter's current route also refreshes the speaker button's
            // activated state and description.
            setSpeakerphoneState(presenter.isSpeakerphoneOn());
        }

        // Start updating the position and the seek bar if they are not already being updated.
        if (updater != null) {
            updater.stopUpdates();
            updater = null;
        }
        // A fresh updater is created for each call and bound to this duration; the old one was
        // stopped above, so only one of them polls.
        updater = new PositionUpdater(this, duration, executorService);
        updater.scheduleUpdates();
    }

    @Override
    public void stopPlayback() {
        playing = false;
        playPauseButton.setImageResource(R.drawable.voicemail_play_selector);

        if (updater != null) {
            updater.stopUpdates();
            updater = null;
        }
    }

    /**
     * Changes the audio route through the presenter when one exists, then updates the button. The
     * content description names the action a tap would perform, so when the speaker is on it
     * announces turning it off.
     */
    @Override
    public void setSpeakerphoneState(boolean isOn) {
        VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance();
        if (presenter != null) {
            presenter.setSpeakerphone(isOn);
        }
        speakerButton.setActivated(isOn);
        if (isOn) {
            speakerButton.setContentDescription(speakerButton.getContext()
                    .getString(R.string.voicemails_speakerOff_contentDescription));
        } else {
            speakerButton.setContentDescription(speakerButton.getContext()
                    .getString(R.string.voicemails_speakerOn_contentDescription));
        }
    }

    /**
     * Updates the progress UI (seek bar and text views) for the given state of the media player.
     */
    @Override
    public void updateProgress(int position, int duration) {
        // Clamps values for display: a negative position shows as 0, and the bar's max grows to at
        // least the position. For example, position 5000 with duration 3000 gives max 5000, while
        // the duration text uses the duration as passed.
        final int positionToDisplay = Math.max(0, position);
        final int durationToDisplay = Math.max(positionToDisplay, duration);
        if (seekBar.getMax() != durationToDisplay) {
            seekBar.setMax(durationToDisplay);
        }
        seekBar.setProgress(positionToDisplay);
        positionText.setText(formatTime(positionToDisplay));
        durationText.setText(formatTime(duration));

        // Since there is some content, the playback view can be shown.
        clearStatusText();
        progressBar.setVisibility(View.INVISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Formats milliseconds as mm:ss with minutes capped at 99. For example, 125000 ms is 2 minutes
     * plus 125000 - 120000 = 5000 ms, giving 02:05, and 6000000 ms (100 minutes) shows 99:00.
     */
    private String formatTime(int timeMillis) {
        final long seconds =
                (timeMillis - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(timeMillis)))
                        / 1000;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis);
        if (minutes > 99) {
            minutes = 99;
        }
        return String.format("%02d:%02d", minutes, seconds);
    }
}
