package com.orange.phone.voicemail;

/**
 * Kinds of background work the playback presenter runs.
 */
public enum VoicemailPlaybackPresenter$Tasks {
    CHECK_FOR_CONTENT,
    CHECK_CONTENT_AFTER_CHANGE
}
