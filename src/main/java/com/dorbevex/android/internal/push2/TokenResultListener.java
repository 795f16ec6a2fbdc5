/*
 * Continuation run when the Firebase instance-id task finishes. On success it writes the token
 * straight into PushManager.token and then hands it to RequestWorker.requestPushTokenRegistration;
 * on failure it logs the exception message. It returns null, so the continuation's own task
 * carries no result.
 */
package com.dorbevex.android.internal.push2;

import androidx.annotation.NonNull;

import com.dorbevex.android.internal.service.RequestWorker;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

class TokenResultListener implements Continuation {

    final RequestWorker callback;
    final PushManager tokenManager;

    TokenResultListener(PushManager tokenManager, RequestWorker callback) {
        this.tokenManager = tokenManager;
        this.callback = callback;
    }

    /**
     * Stores and registers the retrieved Firebase token, or logs why it could not be retrieved.
     */
    @Override public Object then(@NonNull Task task) {
        if (task.isSuccessful()) {
            String firebaseToken = ((InstanceIdResult) task.getResult())
                                       .getToken();
            // Stored before the callback so a later sendToken(null) can reuse it.
            tokenManager.token = firebaseToken;
            callback.requestPushTokenRegistration(firebaseToken);
        } else {
            // Token could not be retrieved
            this.tokenManager.logger.error("Failed to retrieve current Firebase token : " + task.getException()
                                                                                              .getMessage()); // NON-NLS
        }

        return null;
    }
}
