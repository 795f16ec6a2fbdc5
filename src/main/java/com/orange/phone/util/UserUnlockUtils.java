package com.orange.phone.util;

import android.content.Context;
import android.os.UserManager;

/**
 * Before the user unlocks the device after a boot, credential-protected storage (databases,
 * shared preferences, the call log) cannot be read; callers check this first.
 */
public class UserUnlockUtils {

    public static boolean isUserUnlocked(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager == null || userManager.isUserUnlocked();
    }

    public static boolean isUserUnlocked2(Context context) {
        return isUserUnlocked(context);
    }
}
