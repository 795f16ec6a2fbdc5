/*
 * Holds a blocked phone number or country code with its block cause; the constructor keeps only
 * these two values.
 */
package com.orange.phone.database;

/**
 * Describes a blocked number/country entry.
 */
public class BlockedEntry {
    public String number;
    public BlockedHelper.BlockedCause cause;

    BlockedEntry(int id, String number, BlockedHelper.BlockedCause cause, long lastUpdateTime) {
        this.number = number;
        this.cause = cause;
    }

}
