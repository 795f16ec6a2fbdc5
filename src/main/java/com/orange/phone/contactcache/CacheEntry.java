/*
 * A cached value, plus a check for whether it has gone stale.
 */
package com.orange.phone.contactcache;

public interface CacheEntry {

    public boolean isStale();

    public Object getValue();

}
