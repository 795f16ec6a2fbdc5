package com.orange.phone.suggestedcalls;

import android.content.Context;

import com.orange.phone.util.LoadListener;

/**
 * Listener that updates the given suggestion once loading is done.
 */
class SuggestionCallback implements LoadListener {
    final Context context;
    final CallReminder suggestion;
    final SuggestionListManager manager;

    /**
     * Keeps the given context for as long as this listener is referenced.
     */
    SuggestionCallback(SuggestionListManager manager, Context context, CallReminder suggestion) {
        this.manager = manager;
        this.context = context;
        this.suggestion = suggestion;
    }

    @Override
    public void onLoaded() {
        // Reloads the stored suggestion into the list once its data has loaded.
        manager.update(context, suggestion);
    }

    @Override
    public void onChanged() {
        // No-op
    }
}
