/*
 * Delays Firebase initialisation until the user is unlocked. Before that, onCreate returns false
 * and the parent provider's onCreate is never called.
 */
package com.google.firebase.provider;

import com.orange.phone.util.UserUnlockUtils;

public class OrangeFirebaseInitProvider extends FirebaseInitProvider {

    private static final String TAG = OrangeFirebaseInitProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {

        if (UserUnlockUtils.isUserUnlocked2(getContext())) {

            return super.onCreate();
        } else {

            return false;
        }
    }
}
