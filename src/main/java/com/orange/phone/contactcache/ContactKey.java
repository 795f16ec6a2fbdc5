/*
 * Cache key that is equal to another when name and number both match by TextUtils.equals, where
 * two nulls count as equal.
 */
package com.orange.phone.contactcache;

import android.text.TextUtils;

final class ContactKey {
    private final String name;
    private final String number;

    ContactKey(String name, String number) {
        this.name = name;
        this.number = number;
    }

    @Override
    public boolean equals(Object rhs) {
        if (rhs == null) {
            return false;
        }
        if (!(rhs instanceof ContactKey)) {
            return false;
        }
        ContactKey other = (ContactKey)rhs;
        return TextUtils.equals(name, other.name)
                && TextUtils.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        // XOR of both hashes, consistent with equals; a swapped pair such as ("a","b") and
        // ("b","a") shares a hash but is not equal.
        return (name == null ? 0 : name.hashCode())
                ^ (number == null ? 0 : number.hashCode());
    }
}
