package com.orange.phone.analytics;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Lets analytics code receive Firebase messaging callbacks, with a Context supplied on every call.
 */
public interface IFirebaseMessagingServiceListener {

    /**
     * Callback method when a new Firebase token is generated.
     */
    void onNewToken(Context context, String token);

    /**
     * Callback method when a Firebase message is received.
     */
    void onMessageReceived(Context context, RemoteMessage message);
}
