/*
 * Adds defaults passing the listener to CallLogHelper's hide and show.
 */
package com.orange.phone.calllog;

public interface CallLogListener2 extends CallLogDataListener {
    default void stopPlayback() {
        CallLogHelper.hide(this);
    }

    default void onShown() {
        CallLogHelper.show(this);
    }
}
