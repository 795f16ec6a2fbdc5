/*
 * Task posted to the session worker that clears the user id and then opens a fresh session.
 */
package com.dorbevex.android.internal.logger;

class ClearUserIdRunnable implements Runnable {
    final LogManager logManager;

    ClearUserIdRunnable(LogManager l) {
        this.logManager = l;
    }

    @Override
    public void run() {
        this.logManager.setUserId(null);
        this.logManager.startNewSession();
    }
}
