/*
 * Gives call-log listeners default methods that each pass the listener itself to a static
 * CallLogFragmentHelper method, so implementers get selection, delete-mode, item and adapter calls
 * without code of their own.
 */
package com.orange.phone.calllog;

import androidx.annotation.NonNull;

public interface CallLogDataListener {
    default void setSelectionActive(boolean value) {
        CallLogFragmentHelper.setVisible(this, value);
    }

    default void exitDeleteMode() {
        CallLogFragmentHelper.hide(this);
    }

    default void startDeleteMode() {
        CallLogFragmentHelper.show(this);
    }

    default boolean hasItems() {
        return CallLogFragmentHelper.isEnabled(this);
    }

    @NonNull
    default CallLogAdapter getAdapter() {
        return CallLogFragmentHelper.getInfo(this);
    }

}
