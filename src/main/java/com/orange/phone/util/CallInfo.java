/*
 * Immutable value holding one call-log entry's number, timestamp and call type, all set once in
 * the constructor.
 */
package com.orange.phone.util;

/**
 * One entry of the call log: the number, when the call took place and its type
 * (android.provider.CallLog.Calls#TYPE: incoming, outgoing, missed...).
 */
public class CallInfo {

    private final String number;
    private final long date;
    private final int callType;

    public CallInfo(String number, long date, int callType) {
        this.number = number;
        this.date = date;
        this.callType = callType;
    }

    /** Tells two entries apart: the same number called at another time is another entry. */
    public String getId() {
        // The number and the date are joined with "@", so "123" at time 45 gives "123@45"; two
        // entries with the same number and the same time share an id.
        return number + "@" + date;
    }

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public int getCallType() {
        return callType;
    }
}
