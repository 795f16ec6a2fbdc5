/*
 * Holds the call-log column projection that SuggestedCallsLoader queries with. refresh starts that
 * loader in the background and reports completion to the given listener, which may be null.
 */
package com.orange.phone.suggestedcalls;

import android.content.Context;

public class SuggestedCallNotifier {
    static final String[] PROJECTION = new String[]{"_id", "formatted_number", "lookup_uri", "date", "duration", "type", "name", "subscription_component_name", "subscription_id"};

    public static void refresh(Context context, RefreshListener listener) {
        new SuggestedCallsLoader(context, listener).execute(new Void[0]);
    }
}
