/*
 * Contract to query, start, stop and reset a feature, each call given a Context.
 */
package com.orange.phone.business.alias;

import android.content.Context;

public interface AliasStateCallback {
    boolean isAvailable(Context context);

    boolean isEnabled(Context context);

    void reset(Context context);

    void start(Context context);

    void stop(Context context);
}
