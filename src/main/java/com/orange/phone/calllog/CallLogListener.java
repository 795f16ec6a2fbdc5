/*
 * Callback contract for a dismissal, a range change and a time change.
 */
package com.orange.phone.calllog;

public interface CallLogListener {

    void onDismissed();

    void onRangeChanged(int start, int length, boolean isFull);

    void onTimeChanged(long curTime, int diffInMinute);
}
