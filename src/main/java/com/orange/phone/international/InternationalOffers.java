package com.orange.phone.international;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.orange.phone.contact.contactcard.PhoneData;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class InternationalOffers {

    /**
     * If the feature is enabled and if the user is eligible for the international offers feature the list will contain valid
     * phone numbers according to the {@link PhoneUtils} rules.
     *
     * @param context the context of the call
     * @param dataList the source list to be filtered
     * @return an empty list where user isn't eligible or a list of valid numbers which can be called
     */
    public static List<String> filterValidNumbers(Context context, ArrayList<PhoneData> dataList) {
        // An empty list is returned whenever the feature or the user's eligibility check fails.
        ArrayList<String> result = new ArrayList<>();
        if(!isFeatureEnabled()) return result;
        if(!PhoneUtils.isEligible(context)) return result;
        for (PhoneData phoneData : dataList) {
            // The lookup key of each PhoneData is what gets tested and returned as the number.
            String number = phoneData.getLookupKey();
            if (PhoneUtils.isValidNumber(context, number)) result.add(number);
        }
        return result;
    }

    public static Intent createCheckPriceIntent(Context context, String phoneNumberToCall) {
        Intent result = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Used as the default region for numbers that are not in international form.
        String userCountry = NumberInfoManager.getInstance(context).getUserCountry();

        String destinationCountry = null;
        try {
            PhoneNumber parse = phoneUtil.parse(phoneNumberToCall, userCountry);
            // Gives null or "ZZ" when no region matches; no intent is then produced.
            destinationCountry = phoneUtil.getRegionCodeForNumber(parse);
            if (destinationCountry == null) return result;

            Locale l = new Locale("", destinationCountry);
            String destinationCountryISO3 = l.getISO3Country();
            // This destination uses "ANG" in the offer URL in place of its ISO3 code "GBR".
            if("GBR".equals(destinationCountryISO3)) destinationCountryISO3 = "ANG";
            String internationalOffersUrl = String.format("https://account.example/offre-options/etranger/FRA/%s?source=OT", destinationCountryISO3);

            Intent widgetIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(internationalOffersUrl);
            widgetIntent.setData(uri);
            result = widgetIntent;
        } catch (NumberParseException e) {
            String toDebug = "Error while parsing phoneNumber : " + phoneNumberToCall;
        } catch (MissingResourceException e) {
            result = null;
        }
        return result;
    }

    /**
     * Ensures that feature is enabled.
     *
     * @return true if enabled, false otherwise
     */
    private static boolean isFeatureEnabled() {
        // Always false, so filterValidNumbers always returns an empty list.
        return false;
    }
}
