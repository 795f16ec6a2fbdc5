/*
 * Serves contact info keyed by name and number from a 100-entry generational LRU cache, and
 * refreshes it on a background thread. getContactInfo answers at once and queues a QueryRequest in
 * pendingQueries. QueryThread drains that queue through queryContactInfo, which looks the contact
 * up in the CallLogQuery, caches the result and writes it back. Changes are batched into one
 * MESSAGE_UPDATE_VIEW, which CacheHandler turns into a listener call. invalidate marks all entries
 * stale and stops the thread.
 */
package com.orange.phone.contactcache;

import android.os.Handler;
import android.text.TextUtils;

import com.orange.phone.calllog.CallLogQuery;
import com.orange.phone.contact.ContactInfo;

import java.util.LinkedList;

/**
 * Caches contact info that is looked up on a background query thread.
 */
public class ContactInfoCache {
    private GenerationalLruCache cache;
    private CallLogQuery contactSource;
    CacheListener listener;
    private QueryThread queryThread;
    /**
     * Shared with QueryThread; each access locks the list itself, which is also the monitor the
     * thread waits on.
     */
    final LinkedList pendingQueries;
    /**
     * Once set, no new query thread starts. disableRequestProcessing() alone leaves a running
     * thread going; stopRequestProcessing() stops it.
     */
    private volatile boolean closed = false;
    Handler handler = new CacheHandler(this);

    public ContactInfoCache(CallLogQuery contactSource, CacheListener listener) {
        this.contactSource = contactSource;
        this.listener = listener;
        pendingQueries = new LinkedList();
        cache = GenerationalLruCache.createWithSize(100);
    }

    /**
     * Synchronized so that at most one QueryThread exists; it is reached from a cache miss and
     * from CacheHandler's delayed message.
     */
    final synchronized void startQueryThread() {
        if (closed) {
            return;
        }
        if (queryThread != null) {
            return;
        }
        queryThread = new QueryThread(this);
        queryThread.setPriority(Thread.MIN_PRIORITY);
        queryThread.start();
    }

    /**
     * Also cancels a pending delayed start. Interrupting cuts the thread's wait short so it sees
     * the stop flag; queued requests remain for the next thread.
     */
    private synchronized void stopQueryThread() {
        handler.removeMessages(CacheHandler.MESSAGE_QUERY_INFO);
        if (queryThread != null) {
            queryThread.requestStop();
            queryThread.interrupt();
            queryThread = null;
        }
    }

    public void injectContactInfoForTest(String name, String number, ContactInfo info) {
        cache.put(new ContactKey(name, number), info);
    }

    /**
     * Runs on QueryThread and returns whether the display should change. A null lookup returns
     * false and caches nothing. A placeholder EMPTY entry whose lookup still finds no contact
     * (mode 0) counts as unchanged; any other differing result returns true.
     */
    final boolean queryContactInfo(String name, String number, ContactInfo info) {
        ContactInfo updatedInfo = contactSource.lookupContactInfo(name, number);
        if (updatedInfo == null) {
            return false;
        }
        boolean requiredDisplayUpdate = false;
        ContactKey key = new ContactKey(name, number);
        ContactInfo cachedInfo = (ContactInfo) cache.get(key);
        boolean contactExists = updatedInfo.mode != 0;
        boolean contactExistedBefore;
        if (cachedInfo == ContactInfo.EMPTY && !contactExists) {
            contactExistedBefore = false;
        } else {
            contactExistedBefore = true;
        }
        boolean contactInfoChanged = !updatedInfo.equals(cachedInfo);
        if (contactExistedBefore && contactInfoChanged) {
            requiredDisplayUpdate = true;
        }
        // Stored even when unchanged, which gives the entry the current generation so it stops
        // reporting stale.
        cache.put(key, updatedInfo);
        contactSource.updateCallLogContactInfo(name, number, updatedInfo, info);
        return requiredDisplayUpdate;
    }

    /**
     * Turns processing back on after disableRequestProcessing; the thread starts after a delay.
     */
    public synchronized void startRequestProcessing() {
        closed = false;
        // check if caller might not have called start().
        if (queryThread == null) {
            // Stopping within the 1000 ms delay removes this message and cancels the start.
            handler.sendEmptyMessageDelayed(
                    CacheHandler.MESSAGE_QUERY_INFO,
                    1000);
        }
    }

    public void stopRequestProcessing() {
        stopQueryThread();
    }

    public ContactInfo getContactInfo(String name, String number, ContactInfo informationSource) {
        ContactKey key = new ContactKey(name, number);
        CacheEntry entry = cache.getEntry(key);
        ContactInfo characters = (entry == null) ? null: (ContactInfo)entry.getValue();
        if (entry == null) {
            // Put the value in the cache so we don't add another query to the queue
            // for the same value while the current entry is queued.
            cache.put(key, ContactInfo.EMPTY);

            // Create a new query and initiate it.
            enqueueQuery(name, number, informationSource, true);
            characters = informationSource;
        } else { // Check if the cached query was performed by the same information source.
            // Stale or differing entries are only queued; the thread must already be running, or
            // be restarted by a miss or by startRequestProcessing.
            boolean refresh = entry.isStale();
            if (refresh) {
                enqueueQuery(name, number, informationSource, false);
            } else if (!isSameInfo(informationSource, characters)) {
                enqueueQuery(name, number, informationSource, false);
            }
            if (characters == ContactInfo.EMPTY) {
                characters = informationSource;
            }
        }
        return characters;
    }

    /**
     * Entries stay cached and are refreshed as they are next read.
     */
    public void invalidate() {
        cache.invalidate();
        stopQueryThread();
    }

    private void enqueueQuery(String name, String number, ContactInfo informationSource, boolean start) {
        QueryRequest request = new QueryRequest(name, number, informationSource);
        synchronized (pendingQueries) {
            // Duplicates are detected with QueryRequest.equals; notifyAll wakes a thread waiting
            // on the list.
            if (!pendingQueries.contains(request)) {
                pendingQueries.add(request);
                pendingQueries.notifyAll();
            }
        }
        if (start) {
            startQueryThread();
        }
    }

    /**
     * Only name, photoId and contactType count; other differences trigger no refresh.
     */
    private boolean isSameInfo(ContactInfo informationSource, ContactInfo cached) {
        return TextUtils.equals(informationSource.getName(), cached.getName())
                && informationSource.photoId == cached.photoId
                && TextUtils.equals(informationSource.contactType, cached.contactType);
    }

    public void disableRequestProcessing() {
        closed = true;
    }
}
