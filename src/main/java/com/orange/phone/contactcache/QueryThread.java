/*
 * Background worker that drains ContactInfoCache.pendingQueries one request at a time and posts a
 * single view update after each burst of changes.
 */
package com.orange.phone.contactcache;

class QueryThread extends Thread {
    final ContactInfoCache owner;
    private volatile boolean stopRequested = false;

    public QueryThread(ContactInfoCache owner) {
        super("ContactInfoCache.QueryThread");
        this.owner = owner;
    }

    public void requestStop() { stopRequested = true; }

    @Override
    public void run() {
        // Records whether any query in the current burst changed the display; three requests where
        // only the second returns true still yield one update once the queue is empty.
        boolean unNotified = false;
        while (!stopRequested) {
            QueryRequest request = null;
            synchronized (owner.pendingQueries) {
                if (!owner.pendingQueries.isEmpty()) {
                    request = (QueryRequest) owner.pendingQueries.removeFirst();
                }
            }

            if (request != null) {
                // The lookup runs outside the queue lock, so enqueueQuery is not blocked
                // meanwhile.
                unNotified |= owner.queryContactInfo(request.name, request.number, request.info);
            } else {
                if (unNotified) {
                    owner.handler.sendEmptyMessage(CacheHandler.MESSAGE_UPDATE_VIEW);
                    unNotified = false;
                }

                try {
                    synchronized (owner.pendingQueries) {
                        // Waits at most one second; notifyAll from enqueueQuery or an interrupt
                        // from stopQueryThread ends it early, and the loop then checks
                        // stopRequested again.
                        owner.pendingQueries.wait(1000);
                    }
                } catch (InterruptedException e) {
                    // Ignore.
                }
            }
        }
    }
}
