/*
 * Reads a single user setting to decide whether outgoing calls to numbers outside the address book
 * are blocked.
 */
package com.orange.phone.util;

import android.content.Context;

import com.orange.phone.settings.UserSettingsManager;

/**
 * Whether the user's settings keep outgoing calls to numbers outside the address book, such as
 * the voicemail number, from being placed.
 */
public final class CallRestrictions {

    private CallRestrictions() {
    }

    public static boolean isRestricted(Context context) {
        UserSettingsManager settings = UserSettingsManager.getInstance();
        // While the settings manager does not exist yet, the answer is false, so calls are not
        // blocked.
        return settings != null && settings.isBlockNumbersNotInAddressBookForOutgoingCalls();
    }
}
