/*
 * Provides the static show and hide targets of CallLogListener2's defaults.
 */
package com.orange.phone.calllog;

public final class CallLogHelper {
    public static void show(CallLogListener2 callLogListener) {

    }

    public static void hide(CallLogListener2 callLogListener) {

    }
}
