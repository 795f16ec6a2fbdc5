/*
 * Gates the international offers. Eligibility comes from the SIM operator check; whether a number
 * qualifies comes from libphonenumber, parsed against the user country that NumberInfoManager
 * holds.
 */
package com.orange.phone.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.orange.phone.multiservice.NumberInfoManager;

/**
 * Rules of the international offers: who may see them and which numbers they apply to.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** The offers are sold with the SIM operators of the multiservice offers. */
    public static boolean isEligible(Context context) {
        return SimOperatorUtils.isMultiServiceOperator(context);
    }

    /**
     * A number that libphonenumber holds valid and that belongs to another country than the
     * user's (the region NumberInfoManager gives).
     */
    public static boolean isValidNumber(Context context, String number) {
        // Null or empty input gives false before the user country is even looked up.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String userCountry = NumberInfoManager.getInstance(context).getUserCountry();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The user country serves as the default region, so a number in national form is read
            // as a number of that country and then fails the foreign-region test. A valid number
            // written with another country's code passes, and text that cannot be parsed gives
            // false.
            PhoneNumber parsed = phoneUtil.parse(number, userCountry);
            return phoneUtil.isValidNumber(parsed)
                    && !phoneUtil.getRegionCodeForNumber(parsed).equalsIgnoreCase(userCountry);
        } catch (NumberParseException e) {
            return false;
        }
    }
}
