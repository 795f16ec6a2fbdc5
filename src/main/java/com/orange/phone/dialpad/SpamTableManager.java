/*
 * Normalizes a number only when the format is DIALPAD_FORMAT; any other format value, and a null
 * number, come back unchanged.
 */
package com.orange.phone.dialpad;

import android.telephony.PhoneNumberUtils;

/**
 * Puts a typed number in the form that its users compare numbers in.
 */
final class SpamTableManager {

    /**
     * The dialpad search's form: digits only (keypad letters turned into their digits), with a
     * leading '+' kept.
     */
    static final int DIALPAD_FORMAT = 1;

    private SpamTableManager() {
    }

    static String normalize(String number, int format) {
        if (number == null || format != DIALPAD_FORMAT) {
            return number;
        }
        // For example, "+33 (1) 23-45" becomes "+3312345".
        return PhoneNumberUtils.normalizeNumber(number);
    }
}
