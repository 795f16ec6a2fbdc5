/*
 * Gives process-wide unique long values, safe to call from any thread.
 */
package com.dorbevex.android.internal.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out a new value on every call, for ids that must never repeat within the process.
 */
public final class IdGenerator {

    /**
     * Starting from the time of loading makes values from a new process start above most values
     * handed out in an earlier run.
     */
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    private IdGenerator() {
    }

    public static long nextValue() {
        return NEXT.incrementAndGet();
    }
}
