/*
 * Produces a place description for a parsed phone number. It tries a geocoding prefix lookup first
 * and falls back to the country name when no finer description exists. The public a(PhoneNumber,
 * Locale) filters out unknown and non-geographical numbers, b does the prefix lookup, c picks a
 * single region for the country code, and the private a(String, Locale) turns a region into its
 * localized country name. One shared instance reads the data directory given to the constructor.
 */
package com.google.i18n.phonenumbers.l;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.prefixmapper.PrefixFileReader;

import java.util.List;
import java.util.Locale;

public class a_2 {
    
    private static a_2 c = null;
    
    private PrefixFileReader a = null;

    a_2(String phonePrefixDataDirectory) {
        a = new PrefixFileReader(phonePrefixDataDirectory);
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls build only
     * one reader.
     */
    public static synchronized a_2 a() {
        if (c == null) {
            c = new a_2("/com/google/i18n/phonenumbers/geocoding/data/");
        }
        return c;
    }

    private final PhoneNumberUtil b = PhoneNumberUtil.getInstance();

    /**
     * When several regions share the country code, the number must be valid in exactly one of
     * them. Two matches return "" at once, and no match leaves "ZZ", which the private a also maps
     * to "".
     */
    private String c(PhoneNumber number, Locale locale) {
        final List<String> regionCodes = b.getRegionCodesForCountryCode(number.getCountryCode());
        if (regionCodes.size() == 1) {
            return a(regionCodes.get(0), locale);
        } else {
            String geocodableRegion = "ZZ";
            for (String regionCode : regionCodes) {
                if (b.isValidNumberForRegion(number, regionCode)) {
                    if (!geocodableRegion.equals("ZZ")) {
                        return "";
                    } else {
                        geocodableRegion = regionCode;
                    }
                }
            }
            return a(geocodableRegion, locale);
        }
    }

    /**
     * Language and country come from the locale and the script is always empty, so the lookup is
     * keyed only by language and region.
     */
    public String b(PhoneNumber number, Locale locale) {
        String languageCode = locale.getLanguage();
        String scriptCode = "";
        String regionCode = locale.getCountry();
        String mobilePrefix = PhoneNumberUtil.getCountryMobileToken(number.getCountryCode());
        String nationalNumber = b.getNationalSignificantNumber(number);

        String description = "";
        // If the country has a mobile token and the national number starts with it, the token is
        // stripped and the rest is reparsed in the country's main region before the lookup. With a
        // token "9" and national number "91123456789", the lookup sees "1123456789".
        if (!mobilePrefix.equals("") && nationalNumber.startsWith(mobilePrefix)) {
            String region = b.getRegionCodeForCountryCode(number.getCountryCode());

            String nationalNumberWithoutPrefix = nationalNumber.substring(mobilePrefix.length());

            PhoneNumber testNumber = number;
            // A reparse failure keeps testNumber as the original number, so the lookup still runs.
            try {
                testNumber = b.parse(nationalNumberWithoutPrefix, region);
            } catch (NumberParseException e) {
                // Fall back to the original number
            }
            description = a.getDescriptionForNumber(testNumber, languageCode, scriptCode, regionCode);
        } else
        {
            description = a.getDescriptionForNumber(number, languageCode, scriptCode, regionCode);
        }

        // An empty prefix description falls back to the country-level name from c.
        return (description.length() > 0) ? description : c(number, locale);
    }

    /**
     * Null, "ZZ" and "001" have no country to name and give "". Any other code yields its display
     * name in the given locale, e.g. "FR" with an English locale gives "France".
     */
    private String a(String regionCode, Locale locale) {
        return (regionCode == null || regionCode.equals("ZZ") || regionCode.equals("001"))
                ? "" : (new Locale("", regionCode)).getDisplayCountry(locale);
    }


    public String a(PhoneNumber number, Locale locale) {
        PhoneNumberType numberType = b.getNumberType(number);

        if (numberType == PhoneNumberType.UNKNOWN) {
            return "";
        }

        // Numbers whose type is not tied to a place skip the prefix lookup and get only the
        // country-level name.
        if (!b.isNumberGeographical(numberType, number.getCountryCode())) {
            return c(number, locale);
        }

        return b(number, locale);
    }
}
