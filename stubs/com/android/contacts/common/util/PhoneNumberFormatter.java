/*
 * Attaches the formatting watcher at once, on the calling thread, while the library builds it in a
 * background task first.
 */
package com.android.contacts.common.util;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for the platform contacts library's phone number formatter (served by no registry):
 * formats a phone number field as it is typed, for the country of the SIM, else of the network,
 * else of the locale, through the platform's PhoneNumberFormattingTextWatcher.
 */
public final class PhoneNumberFormatter {

    private PhoneNumberFormatter() {
    }

    public static void setPhoneNumberFormattingTextWatcher(Context context, TextView textView) {
        textView.addTextChangedListener(new PhoneNumberFormattingTextWatcher(getCountryIso(context)));
    }

    private static String getCountryIso(Context context) {
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        String countryIso = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(countryIso) && telephonyManager != null) {
            countryIso = telephonyManager.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = Locale.getDefault().getCountry();
        }
        return countryIso.toUpperCase(Locale.US);
    }
}
