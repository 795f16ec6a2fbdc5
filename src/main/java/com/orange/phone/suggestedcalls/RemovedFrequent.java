/*
 * Carries a single public row id, taken from the constructor's first argument.
 */
package com.orange.phone.suggestedcalls;

public class RemovedFrequent {
    public long rowId;

    public RemovedFrequent(long rowId, String number, long phoneNumber, String contactId, String contactLookupKey) {
        this.rowId = rowId;
    }
}
