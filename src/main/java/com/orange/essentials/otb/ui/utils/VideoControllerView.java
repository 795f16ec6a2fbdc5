/*
 * Builds its own controls in code at construction, then attaches itself to an anchor view in
 * show() and detaches in hide(). show() and the seek listener queue FADE_OUT and SHOW_PROGRESS
 * messages on a handler given this view. updateProgress() maps the player's position onto a 0–1000
 * seek bar and writes both times. A drag sets dragging, which stops updateProgress() from moving
 * the bar, and the player seeks as the thumb moves. setAnchorView() is needed before show()
 * attaches anything, and setMediaPlayer() before the buttons and bar act on a player.
 */
package com.orange.essentials.otb.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

/**
 * Playback controls shown over a video: play/pause, rewind, fast-forward, full screen, and a
 * seek bar with the elapsed and total times. It hides itself after a while and follows the
 * player's progress while it shows.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Milliseconds the controls stay up after show() without an argument, after a button press,
     * and after a drag ends.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Message codes for the handler; they must differ so that removeMessages() cancels one kind
     * without the other.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    /**
     * Null until setMediaPlayer(); every use checks for null first, so without a player the
     * controls do nothing.
     */
    MediaPlayerControl player;
    /**
     * showing is true from the moment show() attaches the view to the anchor until hide();
     * dragging is true between the start and the end of a seek-bar touch.
     */
    boolean showing;
    boolean dragging;

    private ViewGroup anchor;
    private final Handler handler = new ControllerMessageHandler(this);
    private final StringBuilder formatBuilder = new StringBuilder();
    /**
     * Writes into formatBuilder, which stringForTime() clears before each use so earlier text does
     * not pile up.
     */
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private SeekBar progress;
    private TextView endTime;
    private TextView currentTime;
    private ImageButton pauseButton;
    private ImageButton fullscreenButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;

    public VideoControllerView(Context context) {
        this(context, null);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers, including seekListener declared further down, run before this body,
        // so buildControls() can hand the listener to the seek bar.
        buildControls(context);
    }

    private void buildControls(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0xCC over black gives a translucent dark background behind the controls.
        root.setBackgroundColor(0xCC000000);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        rewindButton = createButton(context, android.R.drawable.ic_media_rew, new RewindClickListener(this));
        // Play/pause toggles the player and restarts the hide countdown, so the controls stay up
        // while in use.
        pauseButton = createButton(context, android.R.drawable.ic_media_pause, v -> {
            doPauseResume();
            show(DEFAULT_TIMEOUT);
        });
        forwardButton = createButton(context, android.R.drawable.ic_media_ff, new ForwardClickListener(this));
        // Full screen is passed to the player only when one is set; the countdown restarts either
        // way.
        fullscreenButton = createButton(context, android.R.drawable.ic_menu_crop, v -> {
            if (player != null) {
                player.toggleFullscreen();
            }
            show(DEFAULT_TIMEOUT);
        });
        buttons.addView(rewindButton);
        buttons.addView(pauseButton);
        buttons.addView(forwardButton);
        buttons.addView(fullscreenButton);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        currentTime = new TextView(context);
        currentTime.setTextColor(0xFFFFFFFF);
        endTime = new TextView(context);
        endTime.setTextColor(0xFFFFFFFF);
        progress = new SeekBar(context);
        // The bar counts in thousandths of the duration rather than in milliseconds, so a video of
        // any length fits; updateProgress() and onProgressChanged() convert in each direction.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(seekListener);
        bar.addView(currentTime);
        // Zero width with weight 1 lets the bar take all the space the two time labels leave.
        bar.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(endTime);

        root.addView(buttons);
        root.addView(bar);
        // Bottom-aligned inside this frame; show() uses the same kind of params when adding this
        // view to the anchor.
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static ImageButton createButton(Context context, int icon, View.OnClickListener listener) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setOnClickListener(listener);
        return button;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        // Sets the play/pause icon at once to match whether the player is already playing.
        updatePausePlay();
    }

    /**
     * The view the controls show over.
     */
    public void setAnchorView(ViewGroup view) {
        anchor = view;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls, and hides them after the given time; 0 keeps them until hide().
     */
    public void show(int timeout) {
        // The view is added to the anchor only once; a second show() while showing only refreshes
        // the icon and restarts the countdown. Without an anchor nothing is attached, though the
        // messages below are still queued.
        if (!showing && anchor != null) {
            // Times and bar are filled before the view is attached, so it never appears with stale
            // values.
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            disableUnsupportedButtons();
            anchor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
        }
        updatePausePlay();
        // The progress is followed while the controls show.
        handler.sendEmptyMessage(SHOW_PROGRESS);
        // Any pending FADE_OUT is dropped first, so each call starts a fresh countdown. For
        // example, show(3000) at t=0 and again at t=2000 leaves a single FADE_OUT due at t=5000.
        handler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(FADE_OUT), timeout);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        // Without an anchor there is nothing to remove, and showing keeps its value.
        if (anchor == null) {
            return;
        }
        anchor.removeView(this);
        // Stops the queued progress updates while hidden.
        handler.removeMessages(SHOW_PROGRESS);
        showing = false;
    }

    /**
     * Enables each button according to what the player supports; with no player the buttons keep
     * their current state. The full screen button is never touched here.
     */
    private void disableUnsupportedButtons() {
        if (player == null) {
            return;
        }
        pauseButton.setEnabled(player.canPause());
        rewindButton.setEnabled(player.canSeekBackward());
        forwardButton.setEnabled(player.canSeekForward());
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 ms is 3725 s and
     * prints 1:02:05, while 125000 ms prints 02:05; under an hour the hours field is dropped.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Shows the player's position on the seek bar and in the times; returns the position in ms.
     */
    int updateProgress() {
        // Returns 0 without touching the views when there is no player or while the user drags, so
        // the thumb stays where the user holds it.
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero or unknown duration would divide by zero, so the bar is left where it is, though
        // the times are still written.
        if (duration > 0) {
            // Long multiplication keeps 1000 × position from overflowing int once positions pass
            // about 35 minutes; for example, 30000 ms of 120000 ms gives 250.
            progress.setProgress((int) (1000L * position / duration));
        }
        // The buffer percentage of 0–100 is scaled to the 0–1000 bar, so 45% becomes 450.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        endTime.setText(stringForTime(duration));
        currentTime.setText(stringForTime(position));
        return position;
    }

    private void updatePausePlay() {
        if (player == null || pauseButton == null) {
            return;
        }
        // The icon shows pause while playing and play otherwise, that is, the action a press would
        // take.
        pauseButton.setImageResource(player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void doPauseResume() {
        if (player == null) {
            return;
        }
        // Toggles according to the current state, then updates the icon to match the new one.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePausePlay();
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show(0) cancels any pending FADE_OUT and queues none, so the controls stay up for
            // the whole drag; the SHOW_PROGRESS that show() queues is removed right after.
            show(0);
            dragging = true;
            // The progress is not followed while the user drags the bar.
            handler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progressValue, boolean fromUser) {
            // Only moves made by the user seek the player. setProgress() calls from
            // updateProgress() also land here with fromUser false and are ignored, so no seek loop
            // starts.
            if (player == null || !fromUser) {
                return;
            }
            // Maps the 0–1000 bar back to milliseconds in long arithmetic; for example, 250 on a
            // 200000 ms video seeks to 50000 ms.
            int newPosition = (int) ((long) player.getDuration() * progressValue / 1000L);
            player.seekTo(newPosition);
            // Only the elapsed time is written here, since updateProgress() skips while dragging.
            currentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared first, so the updateProgress() call that follows does not return early.
            dragging = false;
            updateProgress();
            updatePausePlay();
            // Replaces the indefinite display from the start of the drag with the normal
            // countdown.
            show(DEFAULT_TIMEOUT);
            handler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };
}
