/*
 * Holds the static methods that CallLogDataListener's defaults call with the listener itself;
 * setVisible also takes the visibility flag, getInfo supplies the adapter value and isEnabled the
 * item check.
 */
package com.orange.phone.calllog;

import androidx.annotation.Nullable;

public final class CallLogFragmentHelper {
    public static void show(CallLogDataListener callLogDataListener) {

    }

    public static void setVisible(CallLogDataListener callLogDataListener, boolean isVisible) {
    }

    public static void hide(CallLogDataListener callLogDataListener) {

    }

    @Nullable
    public static CallLogAdapter getInfo(CallLogDataListener callLogDataListener) {
        return null;
    }

    public static boolean isEnabled(CallLogDataListener callLogDataListener) {
        return false;
    }
}
