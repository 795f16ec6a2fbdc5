/*
 * Checks a text's length before it is sent, giving back the text itself or null.
 */
package com.dorbevex.android;

/**
 * Length limits of the texts the SDK sends (names of logs and events).
 */
public final class StringLimiter {

    private StringLimiter() {
    }

    /**
     * The text when it is neither null, blank nor longer than max characters; null otherwise.
     */
    public static String limit(int max, String value) {
        // Example with max 5: "abcdef" gives null and "abc" comes back as it is; the length counts
        // the untrimmed text.
        if (value == null || value.trim().length() == 0 || value.length() > max) {
            return null;
        }
        return value;
    }
}
