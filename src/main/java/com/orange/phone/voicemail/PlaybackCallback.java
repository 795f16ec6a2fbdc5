/*
 * Notified when playback is reset after waiting for downloaded audio times out.
 */
package com.orange.phone.voicemail;

public interface PlaybackCallback {
    void onPlaybackStateReset();
}
