/*
 * Callback that SuggestedCallsLoader runs on the main thread after it recomputes suggestions.
 */
package com.orange.phone.suggestedcalls;

public interface RefreshListener {
    void onRefreshed();
}
