/*
 * Task posted to the session worker that applies a new user id and then starts a session under it.
 */
package com.dorbevex.android.internal.logger;

class SetUserIdRunnable implements Runnable {
    final LogManager logManager;
    /**
     * Despite its name, holds the user id passed to setUserId.
     */
    final String sessionId;

    SetUserIdRunnable(LogManager l, String string) {
        this.logManager = l;
        this.sessionId = string;
    }

    @Override
    public void run() {
        this.logManager.setUserId(sessionId);
        this.logManager.startNewSession();
    }
}
