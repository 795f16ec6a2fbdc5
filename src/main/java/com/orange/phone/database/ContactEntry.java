/*
 * Holds one immutable call or contact record: row ID, timestamp, name, number, label and duration.
 * Sorting uses only the name, while equality and hashing use all six fields together through
 * Guava's Objects helpers.
 */
package com.orange.phone.database;

import com.google.common.base.Objects;

/**
 * An entry with name, number, label and duration, sortable by name
 */
public class ContactEntry implements Comparable {

    public final long timestamp;

    public final long rowId;

    public final String name;

    public final String number;

    public final String label;

    public final long duration;

    ContactEntry(
            long rowId,
            long timestamp,
            String name,
            String number,
            String label,
            long duration) {
        this.timestamp = timestamp;
        this.rowId = rowId;
        this.name = name;
        this.number = number;
        this.label = label;
        this.duration = duration;
    }

    /**
     * Compares names with String.compareTo, so the order is case-sensitive and a null name on this
     * entry throws NullPointerException.
     */
    public int compareByName(ContactEntry another) {
        return this.name.compareTo(another.name);
    }

    // For sorting by name
    @Override
    public int compareTo(Object another) {
        // Casts the argument, so comparing with a non-ContactEntry throws ClassCastException; two
        // entries with the same name compare as 0 even when equals returns false.
        return compareByName((ContactEntry)another);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ContactEntry)) {
            return false;
        }
        ContactEntry that = (ContactEntry) obj;
        return Objects.equal(this.rowId, that.rowId) &&
                Objects.equal(this.timestamp, that.timestamp) &&
                Objects.equal(this.name, that.name) &&
                Objects.equal(this.number, that.number) &&
                Objects.equal(this.label, that.label) &&
                Objects.equal(this.duration, that.duration);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(rowId, timestamp, name, number, label, duration);
    }
}
