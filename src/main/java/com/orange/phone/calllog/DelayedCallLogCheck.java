/*
 * Runs one delayed lookup of the latest call date and reports it to a CallLogCallback; creating
 * the object is what schedules it.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.os.Handler;

import com.orange.phone.util.PermissionUtils;

public class DelayedCallLogCheck {

    public DelayedCallLogCheck(final Context context, final int delayInMilliseconds, final CallLogCallback callback) {
        // The no-argument Handler binds to the constructing thread's looper, so the callback also
        // runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            Long callDate = null;
            if (PermissionUtils.hasReadCallLogPermission(context)) {
                callDate = CallLogQueryHandler.getLatestCallDate(context);
            }
            // Missing permission and an empty query result both end in onCallDateUnavailable.
            if (callDate != null) {
                callback.onCallDateLoaded(callDate);
            } else {
                callback.onCallDateUnavailable();
            }
        }, delayInMilliseconds);
    }
}
