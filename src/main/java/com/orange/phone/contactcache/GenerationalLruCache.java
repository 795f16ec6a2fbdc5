package com.orange.phone.contactcache;

import android.util.LruCache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A generational wrapper around {@link LruCache} to be able to check if a
 * given entry, associated to a key, is stale or not.
 *
 * Every time {@link #invalidate()} is called the associated generational
 * counter is incremented.
 *
 */
public class GenerationalLruCache {

    /** The underlying LRU cache of wrapped entries */
    @SuppressWarnings("rawtypes")
    private LruCache cache;
    /** Stores a generation counter related to this LRU cache. */
    private final AtomicInteger generation;

    @SuppressWarnings("rawtypes")
    private GenerationalLruCache(LruCache cache) {
        this.cache = cache;
        this.generation = new AtomicInteger(0);
    }

    /**
     * Wraps the given object in a new CacheEntry
     */
    private CacheEntry wrapValue(Object value) {
        return new GenerationCacheEntry(value, generation);
    }

    /**
     * Returns the wrapper so callers can check staleness. Returns null when the key is absent or
     * evicted.
     */
    @SuppressWarnings("unchecked")
    public CacheEntry getEntry(Object key) {
        return (CacheEntry)cache.get(key);
    }

    @SuppressWarnings("unchecked")
    public Object get(Object key) {
        CacheEntry val = getEntry(key);
        if (val == null) {
            return null;
        }
        return val.getValue();
    }

    /**
     * Every put wraps the value at the current generation, which clears staleness for that key.
     * LruCache rejects a null key.
     */
    @SuppressWarnings("unchecked")
    public void put(Object key, Object value) {
        cache.put(key, wrapValue(value));
    }

    /**
     * Nothing is removed, and stale entries still count toward the size limit.
     */
    public void invalidate() {
        // increment generation counter so that entries cached before
        // this point are reported as stale
        generation.incrementAndGet();
    }

    @SuppressWarnings("rawtypes")
    private static GenerationalLruCache create(LruCache cache) {
        return new GenerationalLruCache(cache);
    }

    @SuppressWarnings("unchecked")
    public static GenerationalLruCache createWithSize(int size) {
        return create(new LruCache(size));
    }
}
