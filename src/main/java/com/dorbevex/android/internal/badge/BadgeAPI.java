/*
 * Contract for reading and changing a badge count, with setters returning the counter for
 * chaining.
 */
package com.dorbevex.android.internal.badge;

public interface BadgeAPI {
    Integer get();
    BadgeCounter set(Integer val);
    BadgeCounter updateBy(Integer val);
}
