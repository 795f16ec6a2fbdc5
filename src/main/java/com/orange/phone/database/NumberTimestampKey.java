/*
 * Pairs a string key with a timestamp for use as a hash key and carries an owner reference
 * alongside them. Equality and the hash code use only the key and the timestamp, so keys from
 * different owners with the same values are treated as the same map key.
 */
package com.orange.phone.database;

import com.google.common.base.Objects;

/**
 * A key made of a string and a timestamp; the owner is not part of equality
 */
class NumberTimestampKey {


    final Owner owner;

    private final String key;

    private final long timestamp;

    NumberTimestampKey(Owner owner, String key, long timestamp) {
        this.owner = owner;
        this.key = key;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NumberTimestampKey)) {
            return false;
        }
        NumberTimestampKey that = (NumberTimestampKey) obj;
        return Objects.equal(this.key, that.key) &&
                Objects.equal(this.timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key, timestamp);
    }
}
