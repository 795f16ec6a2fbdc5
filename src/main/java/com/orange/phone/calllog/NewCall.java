package com.orange.phone.calllog;

import android.net.Uri;

/**
 * Immutable description of one new call entry.
 */
@SuppressWarnings("WeakerAccess")
public final class NewCall {

    public final String number;
    final Uri contentUri;
    public final Uri numberUri;
    public final int presentation;
    final String accountName;
    final String accountId;

    public final String shortNumber;
    final long timestamp;

    NewCall(Uri contentUri, Uri numberUri, String number, int presentation, String accountName, String accountId, String countryIso, String shortNumber, long timestamp) {
        this.contentUri = contentUri;
        this.numberUri = numberUri;
        this.number = number;
        this.presentation = presentation;
        this.accountName = accountName;
        this.accountId = accountId;
        this.shortNumber = shortNumber;
        this.timestamp = timestamp;
    }

    /**
     * Equality uses only number, account name, account id and timestamp. URIs, presentation and
     * short number are ignored, so entries that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NewCall)) return false;

        NewCall newCall = (NewCall) o;

        if (timestamp != newCall.timestamp) return false;
        if (number != null ? !number.equals(newCall.number) : newCall.number != null) return false;
        if (accountName != null ? !accountName.equals(newCall.accountName) : newCall.accountName != null)
            return false;
        return accountId != null ? accountId.equals(newCall.accountId) : newCall.accountId == null;
    }

    @Override
    public int hashCode() {
        int result = number != null ? number.hashCode() : 0;
        result = 31 * result + (accountName != null ? accountName.hashCode() : 0);
        result = 31 * result + (accountId != null ? accountId.hashCode() : 0);
        // Folds the high and low 32 bits of the timestamp, the same as Long.hashCode.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    /**
     * The text omits the timestamp and URIs, so two unequal calls can print the same.
     */
    @Override
    public String toString() {
        return "NewCall{" +
                "number='" + number + '\'' +
                ", accountName='" + accountName + '\'' +
                ", accountId='" + accountId + '\'' +
                '}';
    }
}
