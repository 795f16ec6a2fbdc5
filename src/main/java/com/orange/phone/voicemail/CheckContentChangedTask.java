/*
 * Re-checks the presenter's voicemail URI off the main thread after the observer sees a provider
 * change; when audio has arrived, it stops observing and starts playback.
 */
package com.orange.phone.voicemail;

import android.os.AsyncTask;

class CheckContentChangedTask extends AsyncTask<Void, Void, Boolean> {

    final VoicemailContentObserver observer;

    CheckContentChangedTask(VoicemailContentObserver observer) {
        this.observer = observer;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return observer.presenter.hasContent(observer.presenter.uri);
    }

    @Override
    protected void onPostExecute(Boolean hasContent) {
        handleContentChecked(hasContent);
    }

    public void handleContentChecked(Boolean hasContent) {
        // Claiming the active flag with getAndSet lets this path, the timeout or a cancel win only
        // once.
        if (hasContent && (observer.presenter.context != null) && observer.active.getAndSet(false)) {
            observer.presenter.context.getContentResolver().unregisterContentObserver(observer);
            observer.presenter.prepareAndPlay();
        }
    }
}
