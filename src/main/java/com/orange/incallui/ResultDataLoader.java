/*
 * Creates a ResultData from the call's number and the caller name given by the network, then
 * completes it from the contacts, either at once or in the background. Both overloads return the
 * very object the lookup fills.
 */
package com.orange.incallui;

import android.content.Context;
import android.telecom.TelecomManager;
import android.text.TextUtils;

/**
 * Builds the {@link ResultData} of a call: from the call itself, then completed by a lookup of
 * its number in the contacts.
 */
public final class ResultDataLoader {

    /**
     * One token for every caller query. The cookie, which is the call, tells the results apart.
     */
    private static final int TOKEN_CALLER_INFO = 0;

    private ResultDataLoader() {
    }

    private static ResultData fromCall(Call2 call) {
        ResultData info = new ResultData();
        info.number = call.getNumber();
        info.contactId = 0;
        // The network name is kept only when its presentation is allowed. Any other presentation
        // leaves fallbackName null.
        if (call.getCallerDisplayNamePresentation2() == TelecomManager.PRESENTATION_ALLOWED) {
            info.fallbackName = call.getCallerDisplayName2();
        }
        return info;
    }

    /**
     * Looks the number up at once, on this thread.
     */
    public static ResultData load(Context context, Call2 call) {
        ResultData info = fromCall(call);
        // An empty or null number skips the lookup, and the data keeps only what the call gave.
        if (!TextUtils.isEmpty(info.number)) {
            CallerInfoAsyncQuery.lookup(context, info);
        }
        return info;
    }

    /**
     * Returns what the call itself tells at once; the contacts lookup then runs in the background
     * and its result goes to the listener.
     */
    public static ResultData load(Context context, Call2 call, CallUpdateCallback listener) {
        ResultData info = fromCall(call);
        if (!TextUtils.isEmpty(info.number)) {
            // With no number the listener is never called. Otherwise the object returned below
            // changes later, when the lookup completes.
            CallerInfoAsyncQuery.startQuery(TOKEN_CALLER_INFO, context, info, listener, call);
        }
        return info;
    }
}
