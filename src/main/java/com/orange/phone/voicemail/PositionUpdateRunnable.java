package com.orange.phone.voicemail;

/**
 * Runs on the UI handler; reads the position under the lock and pushes it to the layout.
 */
class PositionUpdateRunnable implements Runnable {

    final PositionUpdater updater;

    PositionUpdateRunnable(PositionUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {

        int position;
        synchronized (updater.lock) {
            VoicemailPlaybackPresenter presenter = VoicemailPlaybackPresenter.getInstance();
            if (updater.future == null
                    || presenter == null) {
                // If the future is null then this runnable was canceled on a different thread.
                // This can happen if we are waiting to acquire the lock while {@link
                // #stopUpdates} is being called. We simply return
                // to prevent any more updates.
                return;
            }
            // Read under the lock so stopUpdates cannot finish in between and leave a late update.
            position = presenter.getCurrentPosition();
        }
        // The UI update runs outside the lock to keep it short.
        updater.layout.updateProgress(position, updater.duration);
    }
}
