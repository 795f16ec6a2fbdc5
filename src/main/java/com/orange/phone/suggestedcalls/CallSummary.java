/*
 * Per-number and per-account aggregate of recent calls. lastDate and count stay mutable, while the
 * contact name is fixed at creation.
 */
package com.orange.phone.suggestedcalls;

/**
 * The calls of one number and account found in the recent call log: how many, the latest date,
 * and the contact they resolve to.
 */
class CallSummary {
    long lastDate;
    int count;
    final String name;

    CallSummary(long lastDate, int count, String name) {
        this.lastDate = lastDate;
        this.count = count;
        this.name = name;
    }
}
