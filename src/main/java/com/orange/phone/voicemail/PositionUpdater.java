/*
 * Polls the playback position about thirty times a second (1000 / 33 ≈ 30). The executor calls run
 * on a worker thread, and run posts a PositionUpdateRunnable to the handler of the thread that
 * built this object, where the layout is updated. The lock guards future: cancelling sets it to
 * null under the lock, and the posted runnable checks it under the same lock so that late ticks
 * are dropped.
 */
package com.orange.phone.voicemail;

import android.os.Handler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class PositionUpdater implements Runnable {
    final VoicemailPlaybackLayout layout;
    private Runnable runnable;
    private Handler handler;
    final Object lock;
    int duration;
    private final ScheduledExecutorService executor;
    ScheduledFuture future;

    PositionUpdater(VoicemailPlaybackLayout layout, int duration, ScheduledExecutorService executorService) {
        this.layout = layout;
        handler = new Handler();
        lock = new Object();
        runnable = new PositionUpdateRunnable(this);
        this.duration = duration;
        executor = executorService;
    }

    @Override
    public void run() {
        handler.post(runnable);
    }

    private void cancelScheduledTask() {
        synchronized (lock) {
            if (future != null) {
                future.cancel(true);
                future = null;
            }
        }
        // Removing queued callbacks after cancelling also drops an update that was already posted
        // but had not yet run.
        handler.removeCallbacks(runnable);
    }

    /**
     * Schedules the UI to get updates of the current playback time. This method will also cancel
     * any previously scheduled updates.
     */
    void scheduleUpdates() {
        cancelScheduledTask();
        synchronized (lock) {
            future = executor.scheduleAtFixedRate(this, 0,
                    33L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cancels any UI updates.
     */
    void stopUpdates() {
        cancelScheduledTask();
    }
}
