/*
 * Keeps one shared instance bound to the application context and answers isEnabled by asking
 * SendPhoneNumberPermissionManager on every call, so the answer follows the permission without a
 * cached flag.
 */
package com.orange.phone.settings;

import android.content.Context;

/**
 * Whether the user's spam reviews are in use: a review sends the reviewed number to the server,
 * which the user allows through the send-phone-number permission.
 */
public class ReviewSettings {

    private static ReviewSettings instance;

    private final Context context;

    private ReviewSettings(Context context) {
        this.context = context;
    }

    public static synchronized ReviewSettings getInstance(Context context) {
        if (instance == null) {
            // Storing the application context rather than the caller's keeps the static instance
            // from holding on to an activity.
            instance = new ReviewSettings(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isEnabled() {
        return SendPhoneNumberPermissionManager.getInstance(context).hasPermission();
    }
}
