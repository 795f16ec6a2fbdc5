package com.orange.incallui;

/**
 * Told by {@link AudioModeProvider} of the changes of the call audio.
 */
public interface AudioModeListener {

    /** The microphone was muted (true) or unmuted. */
    void onSpeakerChanged(boolean isMuted);

    /** The routes the call audio can take changed (a mask of CallAudioState routes). */
    void onAudioRouteChanged(int supportedRouteMask);

    /** The call audio now goes to this CallAudioState route. */
    void onAudioStateChanged(int audioRoute);
}
