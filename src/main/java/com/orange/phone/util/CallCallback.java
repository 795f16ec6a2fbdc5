package com.orange.phone.util;

/**
 * Optional callback for call initiation. A {@code null} callback is allowed
 * and simply ignored.
 */
public interface CallCallback {
    /** Called after the call intent was submitted. */
    void onCallPlaced();

    /** Called when a non-emergency outgoing call was blocked by settings. */
    void onBlocked();
}
