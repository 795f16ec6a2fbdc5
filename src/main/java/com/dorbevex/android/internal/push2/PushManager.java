/*
 * Obtains the Firebase instance-id token and uploads it through ApiClient together with whether
 * notifications are authorized. requestToken starts an asynchronous lookup whose
 * TokenResultListener writes token and asks the RequestWorker to register it; sendToken performs
 * the upload and records lastSentDate on success. isTokenSyncRequired reports whether a known
 * token still has to be sent, which also becomes true after the authorization state changes.
 */
package com.dorbevex.android.internal.push2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.network.ApiClient;
import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.PlayServicesChecker;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Date;

public class PushManager {

    /**
     * Static and mutable, so it applies to every instance; when false, requestToken returns false
     * without touching Firebase.
     */
    public static boolean tokenRetrievingEnabled = true;

    final DebugLogger logger = new DebugLogger(PushManager.class);

    private final ApiClient network;
    private final Context context;
    private boolean pushEnabled;
    private Date lastSentDate;
    /**
     * Package-private so TokenResultListener can write it; null until a token arrives or sendToken
     * is given one.
     */
    String token;


    public PushManager(Context context, ApiClient network) {
        this.context = context;
        this.network = network;
        pushEnabled = Configuration.isNotificationsAuthorized();

        String enabledState = "firebaseTokenRetrievingEnabled : " + tokenRetrievingEnabled; // NON-NLS
    }

    private boolean isFirebaseAvailable() {
        return getFirebaseInstance() != null;
    }

    /**
     * FirebaseInstanceId.getInstance() throws IllegalStateException when the default Firebase app
     * has not been initialized; that case becomes null here.
     */
    @Nullable
    private FirebaseInstanceId getFirebaseInstance() {
        try {
            return FirebaseInstanceId.getInstance();
        } catch (IllegalStateException e) {
            logger.debug("Firebase not initialized. No push notification system will be used.");
            return null;
        }
    }

    /**
     * Request token from FirebaseInstanceId and upload it to the API
     *
     * @return whether the token was requested
     */
    public synchronized boolean requestToken(RequestWorker callback) {
        // True means a lookup was started, not that a token was obtained; the result arrives later
        // through TokenResultListener.
        boolean requested = tokenRetrievingEnabled && isFirebaseAvailable();

        if (requested) {
            if (!PlayServicesChecker.isPlayServicesAvailable(context)) {
                logger.error("Failed to retrieve current Firebase token : Google Play Services not available.");
                requested = false;
            } else {
                FirebaseInstanceId.getInstance()
                                  .getInstanceId()
                                  .continueWith(new TokenResultListener(this, callback));
            }
        }

        return requested;
    }

    /**
     * Sends token to the API
     *
     * @param newToken token to send (if null send the stored value)
     *
     * @return did the request succeed
     */
    public boolean sendToken(String newToken) {
        // A null argument reuses the stored token; with none stored, false is returned without any
        // network call. lastSentDate is set only when the upload succeeds.
        if (newToken != null) {
            token = newToken;
        }
        if (token == null) {
            return false;
        }

        boolean tokenSent = network.sendNotificationToken(token, pushEnabled);

        if (tokenSent) {
            lastSentDate = new Date();
        }
        return tokenSent;
    }

    /**
     * Does the token needs to be updated.
     *
     * @return does the token needs to be updated
     */
    public boolean isTokenSyncRequired() {
        boolean newPushStatus = Configuration.isNotificationsAuthorized();
        // Example: a token was sent while authorized; after authorization is withdrawn,
        // pushEnabled becomes false, lastSentDate is cleared and the method returns true, so the
        // token is sent again with the new flag.
        if (pushEnabled != newPushStatus) {
            pushEnabled = newPushStatus;
            lastSentDate = null;
        }

        return lastSentDate == null && token != null;
    }
}
