/*
 * Hands out TaskExecutor wrappers that run an AsyncTask on one of AsyncTask's two shared
 * executors.
 */
package com.orange.phone.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The app's TaskExecutor instances: tasks run one after another, or side by side on the shared
 * AsyncTask thread pool.
 */
public final class TaskExecutors {

    private TaskExecutors() {
    }

    public static TaskExecutor getSerialExecutor() {
        // Each call returns a new wrapper, but SERIAL_EXECUTOR is shared by the whole process, so
        // tasks from every serial wrapper wait in one queue.
        return new PlainTaskExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public static TaskExecutor getThreadPoolExecutor() {
        return new PlainTaskExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static final class PlainTaskExecutor implements TaskExecutor {
        private final Executor executor;

        PlainTaskExecutor(Executor executor) {
            this.executor = executor;
        }

        @Override
        @SafeVarargs
        public final <T> AsyncTask<T, ?, ?> execute(Object identifier, AsyncTask<T, ?, ?> task, T... params) {
            // The identifier is ignored and the task starts on the wrapped executor with the given
            // params; as with any AsyncTask, a task may be executed only once.
            return task.executeOnExecutor(executor, params);
        }
    }
}
