/*
 * Player operations the video controller calls; in the shown handlers seek targets come from
 * getCurrentPosition, and canPause decides whether the progress refresh continues.
 */
package com.orange.essentials.otb.ui.utils;

/**
 * Playback operations driven by {@link VideoControllerView}.
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    void toggleFullscreen();
}
