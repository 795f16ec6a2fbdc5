package com.orange.phone.voicemail;

import android.os.AsyncTask;

/**
 * Background check of whether the presenter's current voicemail has audio in the provider; the
 * result picks between fetching it and playing it.
 */
class CheckForContentTask extends AsyncTask<Void, Void, Boolean> {

    final VoicemailPlaybackPresenter presenter;

    CheckForContentTask(VoicemailPlaybackPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return presenter.hasContent(presenter.uri);
    }

    @Override
    protected void onPostExecute(Boolean hasContent) {
        handleResult(hasContent);
    }

    /**
     * Run from AsyncTask.onPostExecute. hasContent indicates whether or not the provider has
     * some audio to show the user.
     *
     * @param hasContent whether or not the content provider has content.
     */
    public void handleResult(Boolean hasContent) {
        // No content starts a fetch and waits on an observer; content present goes straight to
        // preparing the player.
        if (!hasContent) {
            presenter.fetchVoicemail();
        } else {
            presenter.prepareAndPlay();
        }
    }
}
