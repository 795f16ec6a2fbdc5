package com.orange.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver whose onReceive only builds a text from the received intent's action; nothing
 * else happens on receipt.
 */
public class LockedBootReceiver extends BroadcastReceiver {

    private static final String TAG = LockedBootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = "onReceive action : " + intent.getAction();
    }
}
