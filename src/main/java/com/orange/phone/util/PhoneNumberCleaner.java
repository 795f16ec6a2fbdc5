/*
 * Static wrapper that hands a dialled string to PhoneNumberUtils.extractNetworkPortion and returns
 * its result untouched.
 */
package com.orange.phone.util;

import android.telephony.PhoneNumberUtils;

/**
 * Reduces a dialled string to the number that identifies the line: the post-dial part (after a
 * pause or a wait) and anything that cannot be dialled are dropped. Null stays null.
 */
public final class PhoneNumberCleaner {

    private PhoneNumberCleaner() {
    }

    public static String clean(String number) {
        return PhoneNumberUtils.extractNetworkPortion(number);
    }
}
