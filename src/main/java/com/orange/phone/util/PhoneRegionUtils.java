/*
 * Thin wrappers over libphonenumber's supported regions and country calling codes, plus a region's
 * country name in the default locale.
 */
package com.orange.phone.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.Set;

public class PhoneRegionUtils {

    public static Set<String> getSupportedRegions() {
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        return instance.getSupportedRegions();
    }

    /**
     * libphonenumber returns 0 for a region it does not know.
     */
    public static int getCountryCodeForRegion(String regionCode) {
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        return instance.getCountryCodeForRegion(regionCode);
    }

    public static String getRegionDisplayName(String regionCode) {
        final Locale l = new Locale("", regionCode);
        return l.getDisplayCountry();
    }

}
