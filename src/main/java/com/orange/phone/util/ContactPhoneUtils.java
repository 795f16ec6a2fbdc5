/*
 * Classifies and describes phone numbers for contact display. It checks whether a number is
 * dialable, is a SIP address, is one of three rejected strings, or is a voicemail number for any
 * account or for one account. It also uses libphonenumber to get a national number, a country name
 * or an offline geocoded location. Voicemail checks go through TelecomManager only after a
 * phone-permission check, and any runtime exception they raise becomes false. Geo descriptions are
 * memoised in a process-wide concurrent map keyed by the raw number string, which clearGeoCache
 * empties.
 */
package com.orange.phone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.google.common.collect.ImmutableSet;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.contact.contactcard.PhoneData;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.NumberInfoManager;

import lib.contacts.common.util.CountryIsoUtil;


import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ContactPhoneUtils {

    /**
     * Matched by exact string equality after toString, so "-1" is rejected but " -1" or "-4" is
     * not; the set is immutable.
     */
    private static final Set invalidNumbers = ImmutableSet.of("-1","-2","-3");

    /**
     * Shared by every caller across threads; failures are stored as the empty string because
     * ConcurrentHashMap rejects null values.
     */
    private static final Map geoCache = new ConcurrentHashMap();

    public static boolean isDialableNumber(CharSequence nb, int type) {
        // Only type value 1 qualifies, and the number must also be non-empty and not one of the
        // rejected strings, e.g. ("-2", 1) gives false.
        return (type == 1) && !TextUtils.isEmpty(nb) && !isInvalidNumber(nb);
    }

    public static boolean isSipUri(CharSequence nb) {
        // Null gives false instead of throwing; otherwise this is the '@' or "%40" test in
        // PhoneNumberHelper.
        return (nb != null) && PhoneNumberHelper.isSipAddress(nb.toString());
    }

    @SuppressLint("MissingPermission")
    public static boolean isVoicemailNumber(Context c, String number) {
        // Without phone permission, or with no telecom service, the answer is false and the system
        // is not asked.
        if (PermissionUtils.hasPhonePermissions(c)) {
            TelecomManager telecomManager = (TelecomManager) c.getSystemService("telecom");
            if (telecomManager != null) {
                // Answers true at the first call-capable account whose voicemail number matches; a
                // failing account is skipped so later accounts are still checked.
                for (PhoneAccountHandle phoneAccountHandle : CallLogUtils.getCallCapableAccounts(c)) {
                    try {
                        if (telecomManager.isVoiceMailNumber(phoneAccountHandle, number)) {
                            return true;
                        }
                    } catch (RuntimeException e) {
                        // IllegalArgumentException or SecurityException may be thrown by System API
                    }
                }
            }
        }
        return false;
    }

    public static boolean isInvalidNumber(CharSequence nb) {
        // Null gives false rather than throwing.
        return nb != null ? invalidNumbers.contains(nb.toString()) : false;
    }

    public static String formatToE164(Context c, String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String countryCodeIso = CountryIsoUtil.getCurrentCountryIso(c);
        try {
            // Parsing relative to the current country resolves national forms; the result is the
            // national significant number as bare digits, e.g. "+33 6 12 34 56 78" yields
            // "612345678", with no plus sign or country code.
            PhoneNumber reparsedNumber = phoneUtil.parse(phoneNumber, countryCodeIso);
            String e164 = String.valueOf(reparsedNumber.getNationalNumber());
            if (!e164.isEmpty()) {
                return e164;
            }
        } catch (NumberParseException nbe) {
             /* Do nothing, just return original phone number */
        }
        // Reached when parsing fails or the digit string is empty, returning the input as given.
        return phoneNumber;
    }

    public static boolean isEmptyOrEqual(String nb1, String nb2) {
        // True when nb1 is null or empty whatever nb2 is; otherwise a case-insensitive match, so a
        // non-empty nb1 with a null nb2 gives false.
        return (TextUtils.isEmpty(nb1) || (nb1.equalsIgnoreCase(nb2)));
    }

    @SuppressLint("MissingPermission")
    public static boolean isVoicemailNumberForAccount(Context c, PhoneAccountHandle accountHandle, String number) {
        if (PermissionUtils.hasPhonePermissions(c)) {
            TelecomManager telecomManager = (TelecomManager) c.getSystemService("telecom");
            if (telecomManager != null) {
                try {
                    // Unlike isVoicemailNumber, only the given account is asked.
                    return telecomManager.isVoiceMailNumber(accountHandle, number);
                } catch (RuntimeException e) {
                    // IllegalArgumentException or SecurityException may be thrown by System API
                }
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static boolean hasVoicemailNumber(Context c, PhoneAccountHandle accountHandle) {
        if (PermissionUtils.hasPhonePermissions(c)) {
            TelecomManager telecomManager = (TelecomManager) c.getSystemService("telecom");
            if (telecomManager != null) {
                try {
                    // True only when the account has a non-empty voicemail number configured; a
                    // system exception counts as none.
                    return !(TextUtils.isEmpty(telecomManager.getVoiceMailNumber(accountHandle)));
                } catch(RuntimeException e) {
                    // IllegalArgumentException or SecurityException may be thrown by System API
                }
            }
        }

        return false;
    }

    public static ArrayList removeEmergencyNumbers(Context c, ArrayList<PhoneData> phonesList) {
        // Builds a new list in the original order and leaves the input untouched; the input must
        // not be null, and each entry is judged by its display name string.
        ArrayList<PhoneData> filteredList = new ArrayList();
        for (PhoneData phone : phonesList) {
            if (!EmergencyNumbers.isEmergencyNumber(c, phone.getDisplayName())) {
                filteredList.add(phone);
            }
        }
        return filteredList;
    }

    /**
     * The name, in the user's language, of the country a number belongs to, or null when the
     * number can't be parsed or belongs to no country.
     */
    public static String getCountryName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            // Null or empty input returns null before any parsing.
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            String region = phoneUtil.getRegionCodeForNumber(
                    phoneUtil.parse(number, CountryIsoUtil.getCurrentCountryIso(context)));
            // "ZZ" is the library's unknown-region code, returned for example for non-geographic
            // numbers; both it and an empty code yield null.
            return TextUtils.isEmpty(region) || "ZZ".equals(region) ? null : PhoneRegionUtils.getRegionDisplayName(region);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static void clearGeoCache() {
        // Entries never expire on their own, so this is the only way to drop descriptions computed
        // under an earlier country or locale.
        geoCache.clear();
    }

    /**
     * Gets the "geo description" for the specified phone number and locale.
     * This is basically a string that describes the location of the
     * specified phone, if available. Results are cached per number.
     *
     * @param context the phone app context
     * @param number the phone number
     * @return the "geo description" for the given phone number, or null or empty if it can't be figured out
     */
    public static String getGeoDescription2(Context context, String number) {
        String message = "getGeoDescription('" + number + "')...";

        if (TextUtils.isEmpty(number)) {
            return null;
        }

        // A hit returns the stored value, which is "" for a number that failed earlier: the first
        // lookup of an unparsable number returns null and later ones return "". The key is the raw
        // string, so "+33 1" and "+331" are cached apart.
        if (geoCache.containsKey(number)) {
            return (String) geoCache.get(number);
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
        // Descriptions are localised to the configuration locale but the cache key ignores it, so
        // entries from an earlier locale stay until clearGeoCache.
        Locale locale = context.getResources().getConfiguration().locale;
        String countryIso = CountryIsoUtil.getCurrentCountryIso(context);
        String result = null;
        try {
            message = "parsing '" + number + "' for countryIso '" + countryIso + "'...";
            PhoneNumber pn = phoneUtil.parse(number, countryIso);
            message = "- parsed number: " + pn;
            result = geocoder.getDescriptionForNumber(pn, locale);
            message = "- got description: '" + result + "'";
        } catch (NumberParseException e) {
            message = "getGeoDescription: NumberParseException for incoming number '" + number + "'";
        }
        // Misses are cached too, so a failing number is not reparsed on every call.
        geoCache.put(number, (result != null) ? result : "");
        return result;
    }
}
