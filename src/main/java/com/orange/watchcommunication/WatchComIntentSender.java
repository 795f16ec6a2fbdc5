/*
 * Implements WatchComCommands without talking to the watch itself: each method packs its arguments
 * into an explicit Intent aimed at WatchComService, tags it with an action string and named
 * extras, and hands it to Context.startService. The action and extra keys are plain string
 * literals here, so any rename must be matched by whatever reads them from the Intent.
 */
package com.orange.watchcommunication;

import android.content.Context;
import android.content.Intent;

import com.orange.watchcommunication.model.WatchCallerInfo;

/**
 * Sender implementation for {@link WatchComService}
 */
final class WatchComIntentSender implements WatchComCommands {

    @Override
    public void sendInfoFetched(Context context, WatchCallerInfo watchCallerInfo) {
        Intent infoFetchedIntent = new Intent(context, WatchComService.class);
        infoFetchedIntent.setAction("info_fetched_action");
        // WatchCallerInfo implements Serializable, so it travels as a Serializable extra and must
        // stay serializable.
        infoFetchedIntent.putExtra("info_fetched_param", watchCallerInfo);
        context.startService(infoFetchedIntent);
    }

    @Override
    public void sendCallState(final Context context, String number, String oldState, String newState, boolean isOverlayMode) {
        final Intent callStateIntent = new Intent(context, WatchComService.class);
        callStateIntent.setAction("call_state_changed");
        callStateIntent.putExtra("number", number);
        callStateIntent.putExtra("oldState", oldState);
        callStateIntent.putExtra("newState", newState);
        callStateIntent.putExtra("isOverlayMode", isOverlayMode);
        context.startService(callStateIntent);
    }

    @Override
    public void sendMessage(final Context context, String path, boolean message) {
        Intent infoFetchedIntent = new Intent(context, WatchComService.class);
        infoFetchedIntent.setAction("send_message_to_watch");
        infoFetchedIntent.putExtra("path", path);
        // The payload is a boolean extra under "message_content", not text.
        infoFetchedIntent.putExtra("message_content", message);
        context.startService(infoFetchedIntent);
    }
}
