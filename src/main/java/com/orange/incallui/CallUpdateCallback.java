package com.orange.incallui;

/**
 * Told when the contacts lookup of a call's number has finished.
 */
public interface CallUpdateCallback {

    /**
     * @param token the token the query was started with
     * @param cookie the object the query was started with, the call
     * @param update what is known of the caller after the lookup
     */
    void onCallUpdate(int token, Object cookie, ResultData update);
}
