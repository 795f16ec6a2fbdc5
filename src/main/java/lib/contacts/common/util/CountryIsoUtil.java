package lib.contacts.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The country the phone is in, as an upper-case ISO 3166-1 code ("FR"): the network's country
 * first, then the SIM card's, then the country of the user's locale.
 */
public final class CountryIsoUtil {

    private CountryIsoUtil() {
    }

    public static String getCurrentCountryIso(Context context) {
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        String countryIso = null;
        if (telephonyManager != null) {
            countryIso = telephonyManager.getNetworkCountryIso();
            if (TextUtils.isEmpty(countryIso)) {
                countryIso = telephonyManager.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return countryIso == null ? "" : countryIso.toUpperCase(Locale.US);
    }
}
