/*
 * Shows the notification for one reminder once the block state it waits on has loaded; change
 * events are ignored.
 */
package com.orange.phone.suggestedcalls;

import android.content.Context;

import com.orange.phone.util.BlockStateListener;

/**
 * Listener that updates the given suggestion once loading is done.
 */
class SuggestionCallback implements BlockStateListener {
    final Context context;
    final CallReminder suggestion;
    final CallReminderManager manager;

    SuggestionCallback(CallReminderManager manager, Context context, CallReminder suggestion) {
        this.manager = manager;
        this.context = context;
        this.suggestion = suggestion;
    }

    @Override
    public void onLoaded() {
        // Uses the manager, context and reminder captured at construction.
        manager.showNotification(context, suggestion);
    }

    @Override
    public void onChanged() {
        // No-op
    }
}
