/*
 * Immutable value pairing a normalized number with its region. Five getters return the same number
 * under the name each consumer uses, and getFormattedNumber turns it into display text through
 * PhoneNumberUtils. equals and hashCode use both fields, while the key getters use the number
 * alone.
 */
package com.orange.phone.multiservice;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * A phone number as the number-information services know it: normalized by
 * {@link NumberInfoManager#getNormalizedNumber(String)}, with the region it was read in. The
 * normalized number is the key of the caches, of the database rows and of the server requests.
 */
public class MultiServiceAccount {
    private final String number;
    private final String region;

    public MultiServiceAccount(String number, String region) {
        this.number = number;
        this.region = region;
    }

    public String getNumber() {
        return this.number;
    }

    /** Key of the in-memory caches: the normalized number. */
    public String getKey() {
        return this.number;
    }

    /** Key of the database rows: the normalized number. */
    public String getPhoneNumber() {
        return this.number;
    }

    /** Key of the blocked numbers: the normalized number. */
    public String getNormalizedNumber() {
        return this.number;
    }

    /** The normalized number. */
    public String getValue() {
        return this.number;
    }

    /** The number as shown to the user, formatted for its region; as it is when it can't be. */
    public String getFormattedNumber() {
        if (TextUtils.isEmpty(this.number) || TextUtils.isEmpty(this.region)) {
            return this.number;
        }
        // formatNumber takes an upper-case ISO country code, hence toUpperCase: region fr is
        // passed as FR. It returns null for a number it can't format, and that case falls back to
        // the raw number.
        String formatted = PhoneNumberUtils.formatNumber(this.number, this.region.toUpperCase());
        return formatted != null ? formatted : this.number;
    }

    public String getRegion() {
        return this.region;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MultiServiceAccount)) {
            return false;
        }
        MultiServiceAccount other = (MultiServiceAccount) o;
        // Two accounts with the same number but different regions are unequal here, although
        // getKey gives them the same cache key. TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(this.number, other.number) && TextUtils.equals(this.region, other.region);
    }

    @Override
    public int hashCode() {
        return (this.number == null ? 0 : this.number.hashCode()) * 31 + (this.region == null ? 0 : this.region.hashCode());
    }

    @Override
    public String toString() {
        // String concatenation and logging therefore show only the normalized number.
        return this.number;
    }
}
