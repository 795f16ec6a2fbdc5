/*
 * Turns dialable strings into formatted phone numbers with libphonenumber and extracts pieces of
 * SIP-style addresses. The two public formatters share one flow. Input with any non-dialable
 * character is returned unchanged, and the formatting region may switch to the one owning a
 * '+'-prefixed dial prefix. A private formatter then does the work, and the input is the fallback
 * when it returns null. extractDialDigits reduces text to dial digits, converting keypad letters,
 * and feeds the prefix test.
 */
package com.orange.phone.util;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class PhoneNumberHelper {

    public static String formatDialableNumber(String numberIn, String changeDialPrefixOut, String countryCodeOut) {
        int len = numberIn.length();
        for (int i = 0 ; i < len ; i++) {
            // Any character the platform doesn't accept as dialable, such as a space, hyphen or
            // bracket, returns the input unformatted, e.g. "06 12" comes back as is.
            if (!PhoneNumberUtils.isDialable(numberIn.charAt(i))) {
                return numberIn;
            }
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // If the dial number starts with a prefix
        // Check the ISO country code who corresponds to this prefix
        // and keep this ISO code if contact number is not already prefixed
        if (changeDialPrefixOut != null && changeDialPrefixOut.length() >= 2 && changeDialPrefixOut.charAt(0) == '+') {
            try {
                // Parsing with "ZZ" needs an international form, which the leading '+' supplies; a
                // parse failure leaves the region unchanged.
                final PhoneNumber previousCode = phoneUtil.parse(changeDialPrefixOut, "ZZ");
                final String previousCountryIso = phoneUtil.getRegionCodeForNumber(previousCode);
                if (!TextUtils.isEmpty(previousCountryIso)) {
                    // The prefix digits without '+' count as present only past index 0. Prefix
                    // "+33" with "+33612345678" gives digits "+33612345678" and index 1, so the
                    // passed region is kept. "0612345678" (index -1) or "33612345678" (index 0)
                    // switches to the prefix's region.
                    if ((extractDialDigits(numberIn).indexOf(changeDialPrefixOut.substring(1))) <= 0) {
                        countryCodeOut = previousCountryIso;
                    }
                }
            } catch (NumberParseException e) {
                // Do nothing
            }
        }
        String number = formatNationalNumber(numberIn, countryCodeOut);
        // Null means the number couldn't be parsed for the chosen region.
        return number != null ? number : numberIn;
    }

    /**
     * Same prefix handling as formatDialableNumber, differing only in producing E.164 through
     * formatE164Number.
     */
    public static String formatDialableNumberE164(String numberIn, String changeDialPrefixOut, String countryCodeOut) {
        int len = numberIn.length();
        for (int i = 0; i < len; i++) {
            if (!PhoneNumberUtils.isDialable(numberIn.charAt(i))) {
                return numberIn;
            }
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // If the dial number starts with a prefix
        // Check the ISO country code who corresponds to this prefix
        // and keep this ISO code if contact number is not already prefixed
        if (changeDialPrefixOut != null && changeDialPrefixOut.length() >= 2 && changeDialPrefixOut.charAt(0) == '+') {
            try {
                final PhoneNumber previousCode = phoneUtil.parse(changeDialPrefixOut, "ZZ");
                final String previousCountryIso = phoneUtil.getRegionCodeForNumber(previousCode);
                if (!TextUtils.isEmpty(previousCountryIso)) {
                    if ((extractDialDigits(numberIn).indexOf(changeDialPrefixOut.substring(1))) <= 0) {
                        countryCodeOut = previousCountryIso;
                    }
                }
            } catch (NumberParseException e) {
                // Do nothing
            }
        }

        String number = formatE164Number(numberIn, countryCodeOut);
        return number != null ? number : numberIn;
    }

    public static boolean isSipAddress(String couldBeSipAddress) {
        // "%40" is the percent-encoded '@', covering URI-encoded addresses; only presence is
        // checked, not SIP syntax.
        return (couldBeSipAddress != null) && (couldBeSipAddress.contains("@") || couldBeSipAddress.contains( "%40"));
    }

    public static String extractDialDigits(String input) {
        if (!TextUtils.isEmpty(input)) {
            final StringBuilder number = new StringBuilder();

            for (int i = 0, len = input.length(); i < len; i++) {
                final char c = input.charAt(i);
                // Character.digit also accepts non-ASCII decimal digits, which are appended as
                // their ASCII value.
                final int digit = Character.digit(c, 10);
                if (digit != -1) {
                    number.append(digit);
                } else if ((i == 0) && (c == '+' || c == '*')) {
                    number.append(c);
                } else if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                    // On the first ASCII letter, the whole input restarts with letters mapped to
                    // keypad digits. For example "+1 (800) FLOWERS" becomes "+1 (800) 3569377" and
                    // then "+18003569377". The converted text has no ASCII letters, so the
                    // recursion happens once.
                    return extractDialDigits(PhoneNumberUtils.convertKeypadLettersToDigits(input.toString()));
                }
            }
            return number.toString();
        }
        // Null and empty input both yield the empty string.
        return "";
    }

    /**
     * Format a phone number for the given country.
     * @param phoneNumber Must not be <code>null</code>, number to format
     * @param defaultCountryCode country code to use to parse and format the number
     * @return the formatted number, the number itself if it starts with '#' or '*', <code>null</code> if it cannot be parsed
     */
    private static String formatNationalNumber(String phoneNumber, String defaultCountryCode) {
        String formattedPhoneNumber = null;
        // Strings starting with '#' or '*' are returned untouched, so service codes are never
        // parsed.
        if (phoneNumber.startsWith("#") || phoneNumber.startsWith("*")) {
            formattedPhoneNumber = phoneNumber;
        } else {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                final PhoneNumber number = phoneUtil.parseAndKeepRawInput(phoneNumber, defaultCountryCode);
                // For the Korean region, a number written with '+' and Korea's own country code is
                // formatted nationally, dropping the international prefix.
                if ("KR".equals(defaultCountryCode) && number.getCountryCode() == phoneUtil.getCountryCodeForRegion("KR") && number.getCountryCodeSource() == PhoneNumber.CountryCodeSource.FROM_NUMBER_WITH_PLUS_SIGN) {
                    formattedPhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                } else {
                    // Otherwise the grouping the user typed is kept where the library can, using
                    // the raw input stored by parseAndKeepRawInput.
                    formattedPhoneNumber = phoneUtil.formatInOriginalFormat(number, defaultCountryCode);
                }
            } catch (NumberParseException e) {
                // Unparsable number: null is returned
            }
        }
        return formattedPhoneNumber;
    }

    private static String formatE164Number(String phoneNumber, String defaultCountryCode) {
        String formattedPhoneNumber = null;
        if (phoneNumber.startsWith("#") || phoneNumber.startsWith("*")) {
            formattedPhoneNumber = phoneNumber;
        } else {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                final PhoneNumber number = phoneUtil.parseAndKeepRawInput(phoneNumber, defaultCountryCode);
                if ("KR".equals(defaultCountryCode) && number.getCountryCode() == phoneUtil.getCountryCodeForRegion("KR") && number.getCountryCodeSource() == PhoneNumber.CountryCodeSource.FROM_NUMBER_WITH_PLUS_SIGN) {
                    formattedPhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                } else {
                    // E.164 is '+', country code and national number with no spacing, e.g.
                    // "0612345678" with region "FR" gives "+33612345678".
                    formattedPhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
            } catch (NumberParseException e) {
                String message = "Number could not be parsed with the given country code! phoneNumber='" + phoneNumber + "' defaultCountryIso=" + defaultCountryCode;
            }
        }
        // Null after a parse failure, which callers replace with the raw input.
        return formattedPhoneNumber;
    }

    public static String getFragmentAfterHash(String address) {
        if (address == null) {
            return null;
        }
        // The last '#' wins, e.g. "a#b#c" gives "c", and a trailing '#' gives "".
        int index = address.lastIndexOf('#');
        if (index == -1) {
            // No '#' returns the whole address.
            return address;
        }
        return address.substring(index + 1);
    }

    public static String getUsernameFromUri(String number) {
        // The number must not be null; '@' is searched first and "%40" only when it is absent,
        // e.g. "user%40host" gives "user".
        int delimiterIndex = number.indexOf('@');
        if (delimiterIndex < 0) {
            delimiterIndex = number.indexOf("%40");

        }
        if (delimiterIndex < 0) {
            String message = "getUsernameFromUriNumber: no delimiter found in SIP addr '" + number + "'";
            // With no delimiter, the whole input is taken as the username.
            return number;
        }
        return number.substring(0, delimiterIndex);
    }
}
