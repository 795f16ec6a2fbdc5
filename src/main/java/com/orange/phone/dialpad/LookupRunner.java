/*
 * Runs each look-up on the shared AsyncTask thread pool and posts its answer to the main looper,
 * where the listener can touch views.
 */
package com.orange.phone.dialpad;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs look-ups on a background thread and hands each result back on the main thread; one runner
 * serves every look-up of the screen.
 */
class LookupRunner {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    void execute(final LookupCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final String number = callback.lookup();
            mainHandler.post(() -> callback.deliver(number));
        });
    }
}
