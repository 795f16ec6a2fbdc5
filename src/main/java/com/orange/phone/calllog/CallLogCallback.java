/*
 * Receives either the loaded call date or notice that none could be loaded.
 */
package com.orange.phone.calllog;

public interface CallLogCallback {

    void onCallDateLoaded(long date);

    void onCallDateUnavailable();
}
