/*
 * Single place for reading the wall clock.
 */
package com.dorbevex.android.internal.support;

/**
 * The SDK's clock: wall-clock time in epoch milliseconds.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long currentTimeMillis() {
        // This clock can jump when the user changes the device time.
        return System.currentTimeMillis();
    }
}
