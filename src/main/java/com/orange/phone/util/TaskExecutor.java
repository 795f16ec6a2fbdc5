package com.orange.phone.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks; the identifier names the kind of task queued (an enum value of the caller).
 */
public interface TaskExecutor {

    <T> AsyncTask<T, ?, ?> execute(Object identifier, AsyncTask<T, ?, ?> task, T... params);
}
