package com.orange.phone.list.search;

/** A span of letters defined by 2 indexes. */
class Span {
    public final int start;
    public final int end;

    Span(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
