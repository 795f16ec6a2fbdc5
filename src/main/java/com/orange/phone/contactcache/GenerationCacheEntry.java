package com.orange.phone.contactcache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the cache's own counter, so one invalidate() makes every older entry stale without
 * touching the entries.
 */
class GenerationCacheEntry implements CacheEntry {

    /** The generational counter of the cache when the entry was created */
    private final int generationAtCreation;

    /** Reference to the cache's generational counter */
    private final AtomicInteger generation;

    /** The cached value associated to this entry */
    public final Object value;

    /**
     * Creates a new GenerationCacheEntry with given value and generational counter
     */
    public GenerationCacheEntry(Object value, AtomicInteger generation) {
        this.value = value;
        this.generation = generation;
        // An entry created at generation 3 becomes stale once invalidate() moves the counter to 4.
        this.generationAtCreation = generation.get();
    }

    /**
     * Checks if this entry is stale. An entry is stale if the generational counter
     * is no longer the same as the counter of the cache when the entry was created.
     */
    @Override
    public boolean isStale() {
        return generationAtCreation != generation.get();
    }

    @Override
    public Object getValue() {
        return value;
    }
}
