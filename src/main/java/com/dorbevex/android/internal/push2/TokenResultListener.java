package com.dorbevex.android.internal.push2;

import androidx.annotation.NonNull;

import com.dorbevex.android.internal.service.RequestWorker;
import com.google.android.gms.tasks.a_2;
import com.google.android.gms.tasks.g;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Completion listener for the token request started by PushManager.requestToken.
 */
class TokenResultListener implements a_2 {

    final RequestWorker callback;
    final PushManager tokenManager;

    TokenResultListener(PushManager tokenManager, RequestWorker callback) {
        this.tokenManager = tokenManager;
        this.callback = callback;
    }

    /**
     * Stores and registers the retrieved Firebase token, or logs why it could not be retrieved.
     */
    @Override public Object then(@NonNull g task) {
        // The token is stored on the manager before registration is requested, so a later
        // sendToken(null) can reuse it. A failure is only logged: the stored token stays as it was
        // and no registration is requested.
        if (task.e()) {
            String firebaseToken = ((InstanceIdResult) task.b())
                                       .getToken();
            tokenManager.token = firebaseToken;
            callback.requestPushTokenRegistration(firebaseToken);
        } else {
            // Token could not be retrieved
            this.tokenManager.logger.error("Failed to retrieve current Firebase token : " + task.a()
                                                                                              .getMessage()); // NON-NLS
        }

        return null;
    }
}
