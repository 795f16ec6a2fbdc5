/*
 * Dispatches notification actions and the boot-completed broadcast by action string. Answer,
 * decline and hang-up go through the InCallPresenter singleton, then rebuild the call
 * notification. Mute and unmute pass true or false to CallController.mute without a notification
 * update. Boot starts loading number-info and block data before updating the notification, and
 * unknown actions are ignored.
 */
package com.orange.incallui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.BlockManager;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String message = "onReceive(): " + action;
        // Calling equals on the action throws if the intent has none, so every sender must set an
        // action.
        if (action.equals("com.orange.incallui.ACTION_ANSWER_VOICE_INCOMING_CALL")) {
            // Answer
            InCallPresenter.getInstance().answerIncomingCall2(context);
            CallNotifier.updateNotification(context);
        }
        else if (action.equals("com.orange.incallui.ACTION_DECLINE_INCOMING_CALL")) {
            // Decline
            InCallPresenter.getInstance().declineIncomingCall2(context);
            CallNotifier.updateNotification(context);
        }
        else if (action.equals("com.orange.incallui.ACTION_HANG_UP_ONGOING_CALL")) {
            // Hang up
            InCallPresenter.getInstance().rejectCallFromUi(context);
            CallNotifier.updateNotification(context);
        }
        else if (action.equals("com.orange.incallui.ACTION_MUTE_ONGOING_CALL")) {
            CallController.getInstance().mute(true);
        }
        else if (action.equals("com.orange.incallui.ACTION_UNMUTE_ONGOING_CALL")) {
            CallController.getInstance().mute(false);
        }
        else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Both managers start loading before the notification is updated within the same
            // callback.
            NumberInfoManager.getInstance(context).startLoading();
            BlockManager.getInstance(context).startLoading();
            CallNotifier.updateNotification(context);
        }
    }
}
