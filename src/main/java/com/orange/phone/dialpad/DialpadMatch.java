/*
 * Holds one span to highlight, as offsets into a name or number; for example, "John" in "John
 * Smith" is 0 to 4.
 */
package com.orange.phone.dialpad;

/**
 * Span of a text that the dialpad digits matched: start inclusive, end exclusive.
 */
public class DialpadMatch {
    public final int start;
    public final int end;

    public DialpadMatch(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
