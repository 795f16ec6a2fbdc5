/*
 * Content observer bound to one VoicemailLogFragment, which it keeps for its whole life; every
 * change it is told about forces that fragment to reload.
 */
package com.orange.phone.calllog;

import android.database.ContentObserver;

/**
 * Reloads the voicemail tab when the status of a voicemail source changes, for example when it
 * becomes configured or loses its data connection.
 */
class VoicemailTabObserver extends ContentObserver {
    final VoicemailLogFragment fragment;

    VoicemailTabObserver(VoicemailLogFragment fragment) {
        // Uses the fragment's main-thread handler, so onChange runs on the UI thread.
        super(fragment.handler);
        this.fragment = fragment;
    }

    /**
     * selfChange is ignored.
     */
    @Override
    public void onChange(boolean selfChange) {
        fragment.forceReload();
    }
}
