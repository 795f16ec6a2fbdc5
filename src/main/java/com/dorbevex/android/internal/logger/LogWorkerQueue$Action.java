package com.dorbevex.android.internal.logger;

/**
 * Kinds of queued work: process a log, add a session, or close sessions.
 */
enum LogWorkerQueue$Action {
    PROCESS_LOG, ADD_SESSION, CLOSE_SESSIONS
}
