/*
 * Eager singleton fed by onAudioStateChanged() with each CallAudioState; it stores the route, the
 * mute state and the supported-route mask, then calls its listeners. Until the first state
 * arrives, the values are earpiece, unmuted and all routes.
 */
package com.orange.incallui;

import android.telecom.CallAudioState;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last call audio state that telecom gave the in-call service and hands it on to its
 * listeners.
 */
public class AudioModeProvider {

    private static final AudioModeProvider instance = new AudioModeProvider();

    private int audioRoute = CallAudioState.ROUTE_EARPIECE;
    private boolean muted = false;
    private int supportedRouteMask = CallAudioState.ROUTE_ALL;
    private final List<AudioModeListener> listeners = new ArrayList<>();

    public static AudioModeProvider getInstance() {
        return instance;
    }

    /**
     * Route and mute are sent only when they change, route first; the supported mask is sent on
     * every call, even when unchanged.
     */
    public void onAudioStateChanged(CallAudioState audioState) {
        onAudioModeChange(audioState.getRoute(), audioState.isMuted());
        onSupportedAudioModeChange(audioState.getSupportedRouteMask());
    }

    private void onAudioModeChange(int newRoute, boolean isMuted) {
        if (audioRoute != newRoute) {
            audioRoute = newRoute;
            // Each loop runs over a copy, so a listener may remove itself or add another during
            // the callback.
            for (AudioModeListener listener : new ArrayList<>(listeners)) {
                listener.onAudioStateChanged(audioRoute);
            }
        }
        if (muted != isMuted) {
            muted = isMuted;
            for (AudioModeListener listener : new ArrayList<>(listeners)) {
                listener.onSpeakerChanged(muted);
            }
        }
    }

    private void onSupportedAudioModeChange(int newModeMask) {
        supportedRouteMask = newModeMask;
        for (AudioModeListener listener : new ArrayList<>(listeners)) {
            listener.onAudioRouteChanged(supportedRouteMask);
        }
    }

    /**
     * A new listener is told the current state at once.
     */
    public void addListener(AudioModeListener listener) {
        // Null and already-added listeners are ignored, so no listener is told twice. A new
        // listener hears the mask, then the route, then the mute state: the same values a later
        // change would send.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            listener.onAudioRouteChanged(supportedRouteMask);
            listener.onAudioStateChanged(audioRoute);
            listener.onSpeakerChanged(muted);
        }
    }

    public void removeListener(AudioModeListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public int getSupportedRouteMask() {
        return supportedRouteMask;
    }

    public boolean isMuted() {
        return muted;
    }
}
