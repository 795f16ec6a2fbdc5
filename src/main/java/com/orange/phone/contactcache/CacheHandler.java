/*
 * Relays two messages for a ContactInfoCache: one tells its listener that contact info changed,
 * the other starts the background query thread. It runs on the Looper of the thread that builds
 * the cache, because it is created without an explicit Looper.
 */
package com.orange.phone.contactcache;

import android.os.Handler;
import android.os.Message;

class CacheHandler extends Handler {
    static final int MESSAGE_UPDATE_VIEW = 1;
    static final int MESSAGE_QUERY_INFO = 2;

    final ContactInfoCache owner;

    CacheHandler(ContactInfoCache contactInfoCache) {
        this.owner = contactInfoCache;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_UPDATE_VIEW:
                // This runs on the handler's thread, not on QueryThread, which only posts this
                // message.
                owner.listener.onContactInfoChanged();
                break;
            // This is the delayed start posted by startRequestProcessing.
            case MESSAGE_QUERY_INFO:
                owner.startQueryThread();
                break;
            default:
                break;
        }
    }
}
