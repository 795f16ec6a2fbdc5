package com.orange.phone.contactcache;

/**
 * Called through CacheHandler on the cache creator's thread, once per batch of lookups that
 * changed a shown contact.
 */
public interface CacheListener {
    /**
     * Called when the cache detects new information and requests
     * changes to the UI.
     */
    void onContactInfoChanged();
}
