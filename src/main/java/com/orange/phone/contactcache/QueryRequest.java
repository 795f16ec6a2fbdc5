/*
 * Immutable queue entry for one contact lookup; equality over name, number and info lets
 * enqueueQuery skip a request that is already queued.
 */
package com.orange.phone.contactcache;

import android.text.TextUtils;

import com.google.common.base.Objects;
import com.orange.phone.contact.ContactInfo;

final class QueryRequest {
    public final String name;
    public final String number;
    public final ContactInfo info;

    public QueryRequest(String name, String number, ContactInfo info) {
        this.name = name;
        this.number = number;
        this.info = info;
    }

    @Override
    public int hashCode() {
        // 31-multiplier hash over info, number and name; a null field adds 0, matching the
        // null-safe checks in equals.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((info == null) ? 0 : info.hashCode());
        result = PRIME * result + ((number == null) ? 0 : number.hashCode());
        result = PRIME * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof QueryRequest)) {
            return false;
        }
        QueryRequest other = (QueryRequest) obj;
        if (!TextUtils.equals(name, other.name)) {
            return false;
        }
        if (!TextUtils.equals(number, other.number)) {
            return false;
        }
        // Info takes part in equality, so the same name and number with different caller info are
        // queued twice.
        if (!Objects.equal(info, other.info)) {
            return false;
        }
        return true;
    }
}
