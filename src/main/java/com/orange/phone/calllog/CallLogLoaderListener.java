/*
 * Callback the adapter uses to have its owner run the call log query again.
 */
package com.orange.phone.calllog;

/**
 * Asked by the call log adapter to query the calls again when its cursor reports a change.
 */
public interface CallLogLoaderListener {
    void reloadCursor();
}
