/*
 * Waits for a voicemail download to reach the provider. On creation it registers on the URI and
 * schedules itself on the same handler as a five-second timeout. Each change event queues a
 * CheckContentChangedTask. Content arrival, the timeout, unregisterObserver and cancelTimeout all
 * first claim the active flag, so only one of them tears the registration down. With no context,
 * nothing is registered and no timeout is set.
 */
package com.orange.phone.voicemail;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

class VoicemailContentObserver extends ContentObserver implements Runnable {

    final VoicemailPlaybackPresenter presenter;

    /**
     * Starts true; whichever path first flips it to false owns unregistering, and every later path
     * becomes a no-op.
     */
    AtomicBoolean active = new AtomicBoolean(true);

    private final Handler handler;

    VoicemailContentObserver(VoicemailPlaybackPresenter presenter, Handler handler, Uri uri) {
        super(handler);
        this.presenter = presenter;
        this.handler = handler;
        if (presenter.context != null) {
            presenter.context.getContentResolver().registerContentObserver(uri, false, this);
            // Stop waiting for the fetched content after 5 seconds.
            this.handler.postDelayed(this, 5000L);
        }
    }

    void unregisterObserver() {
        if (active.getAndSet(false) && (presenter.context != null)) {
            presenter.context.getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        presenter.taskRunner.execute(VoicemailPlaybackPresenter.Tasks.CHECK_CONTENT_AFTER_CHANGE, new CheckContentChangedTask(this));
    }

    @Override
    public void run() {
        // Timeout path: content did not arrive within five seconds, so the callback and the view
        // are returned to the idle play state.
        if (active.getAndSet(false) && (presenter.context != null)) {
            presenter.context.getContentResolver().unregisterContentObserver(this);
            if (presenter.view != null) {
                if (presenter.callback != null) {
                    presenter.callback.onPlaybackStateReset();
                }
                presenter.view.resetPlayback();
            }
        }
    }

    public void cancelTimeout() {
        if (active.getAndSet(false) && (presenter.context != null)) {
            presenter.context.getContentResolver().unregisterContentObserver(this);
            handler.removeCallbacks(this);
        }
    }
}
