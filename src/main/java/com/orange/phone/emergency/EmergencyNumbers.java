package com.orange.phone.emergency;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.orange.phone.multiservice.AttrIds;
import com.orange.phone.multiservice.DrawableIds;
import com.orange.phone.q0.RawIds;
import com.orange.phone.multiservice.StringIds;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.UserUnlockUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store of emergency numbers, read from a raw JSON resource and keyed by (stripped
 * number, MCC). All state is static and shared by every caller.
 */
public final class EmergencyNumbers {

    // MCCs (in string format) that have emergency numbers defined, and the emergency numbers
    // keyed by (number, MCC)
    private static final ConcurrentHashMap<String, Boolean> supportedMccs = new ConcurrentHashMap<>(256);
    /**
     * Keys pair the dialable number with the network MCC. The same number can therefore be an
     * emergency number in one country and not in another.
     */
    private static final ConcurrentHashMap<Pair<String, String>, EmergencyNumber> numbersByKey =
            new ConcurrentHashMap<>(256);

    /**
     * These caches map resource names to ids and are never cleared by clearCaches, so ids resolved
     * once stay valid across reloads.
     */
    private static final LruCache<String, Integer> wordingKeyCache = new LruCache<>(4048);
    private static final LruCache<String, Integer> assetNameCache = new LruCache<>(4048);

    // Set to true if the number list is successfully loaded
    private static boolean sLoaded;

    /**
     * Used only by the "999" fallback in isEmergencyNumber. It stays null until initialize runs.
     */
    private static List countryCodes;

    private static void addDebugNumber(Context context, String numberName, String number) {
        String mcc = SimOperatorUtils.getMccFromNetwork(context);
        // Debug numbers use the current network MCC and priority Integer.MAX_VALUE, so they match
        // only in the current country and sort last.
        numbersByKey.put(new Pair<>(number, mcc), new EmergencyNumber(numberName, number, DrawableIds.HEADER_ICON,
                true, Integer.MAX_VALUE));
    }

    /**
     * Load the emergency number list and the country codes.
     * @param context A context
     */
    public static void initialize(Context context) {
        // Order matters: debug data is reset before loading, then the numbers load, then the
        // country codes.
        resetDebugData(context);
        loadNumbers(context);
        countryCodes = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(AttrIds.ICON_ATTR)));
    }

    /**
     * Check if the phone number is considered emergency.
     * @param context
     * @param phoneNumber the phone number to check
     * @return true if number is considered emergency
     */
    public static boolean isEmergencyNumber(Context context, String phoneNumber) {
        boolean isEmergency = false;
        if (!TextUtils.isEmpty(phoneNumber) && context != null) {
            // The number is normalised before every comparison, so formatted input such as spaced
            // digits matches stored keys.
            String strippedPhoneNumber = PhoneNumberUtil.normalizeDiallableCharsOnly((CharSequence) phoneNumber);

            boolean isUniversalEmergencyCall =  "911".equals(strippedPhoneNumber) ||
                    "112".equals(strippedPhoneNumber);
            // While the user is still locked, 911 and 112 are accepted before any list load is
            // tried.
            if (isUniversalEmergencyCall && !UserUnlockUtils.isUserUnlocked2(context)) {
                // While the user is locked, universal emergency numbers are accepted right away.
                return true;
            }

            // In case the list is not loaded, re-try a load
            if (!isLoaded()) {
                // initialize may clear and rebuild the shared maps. It runs on any thread that
                // finds them empty.
                initialize(context);
            }

            ServiceBase emService = MultiServiceConfig.getInstance().emergencyNumberService;
            String mcc = SimOperatorUtils.getMccFromNetwork(context);
            // The per-country list is used only when the service is on, the last load succeeded
            // and an MCC is known. Otherwise only 911, 112 and, for listed countries, 999 count.
            if (emService != null && emService.isEnabled() && sLoaded && !TextUtils.isEmpty(mcc)) {
                // Exact match for this MCC; 911 and 112 count in every country.
                isEmergency = isUniversalEmergencyCall
                        || numbersByKey.containsKey(new Pair<>(strippedPhoneNumber, mcc));
            } else if (isUniversalEmergencyCall || ("999".equals(strippedPhoneNumber)
                    && countryCodes.contains(mcc))) {
                // Fallback when the emergency number list cannot be used.
                isEmergency = true;
            }
        }
        return isEmergency;
    }

    /**
     * Check if an emergency number exists for a country.
     * @param context
     * @param mcc the country code
     * @return true if emergency numbers are defined for this country
     */
    public static boolean isCountrySupported(Context context, String mcc) {
        boolean isSupported = false;
        ServiceBase emService = MultiServiceConfig.getInstance().emergencyNumberService;
        // Unlike isEmergencyNumber, this does not null-check the service.
        if (emService.isEnabled()) {
            // In case the list is not loaded, re-try a load
            if (!isLoaded()) {
                initialize(context);
            }
            // An MCC is marked supported only after all its numbers parse. A failed load clears
            // this map.
            isSupported = supportedMccs.containsKey(mcc);
        }

        return isSupported;
    }

    /**
     * Clear the debug emergency numbers when debugging is enabled.
     */
    private static void resetDebugData(Context context) {
        if (isDebugEnabled(context)) {
            clearCaches();
            SharedPreferences prefs = context.getSharedPreferences("DebugEmergencyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("DebugDescriptions", "");
            edit.putString("DebugNumbers", "");
            edit.apply();
        }
    }

    static boolean isGeolocBannerVisible(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DebugEmergencyPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("isGeolocBannerVisible", true);
    }

    public static void setGeolocBannerVisible(Context context, boolean visible) {
        SharedPreferences prefs = context.getSharedPreferences("DebugEmergencyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isGeolocBannerVisible", visible);
        edit.apply();
    }

    /**
     * Return true if the number list has been loaded
     *
     * @return true if the emergency numbers list is not empty.
     */
    static boolean isLoaded() {
        // This tests only for a non-empty map, not for parse success. The fallback entries added
        // after any load make it true even when parsing failed.
        return !numbersByKey.isEmpty();
    }

    /**
     * Return all the emergency numbers matching the input String.
     *
     * @param context the context
     * @param numberMatch  the number (or a part of) that we want available emergency numbers for
     *                     in the current country.
     * @return the List of emergency numbers
     */
    public static List getNumbersMatching(Context context, String numberMatch) {
        ServiceBase emService = MultiServiceConfig.getInstance().emergencyNumberService;
        if (!emService.isEnabled()) {
            return new ArrayList<>();
        }

        // Only the numbers are reloaded here, without initialize, so countryCodes and the debug
        // reset are not touched.
        if (numbersByKey.isEmpty()) {
            // In case the list is not loaded, re-try a load
            loadNumbers(context);
        }

        String number = PhoneNumberUtil.normalizeDiallableCharsOnly((CharSequence) numberMatch);
        String mcc = SimOperatorUtils.getMccFromNetwork(context);
        List<EmergencyNumber> result = new ArrayList<>();
        Set<Pair<String, String>> keysSet = numbersByKey.keySet();
        for (Pair<String, String> key : keysSet) {
            // This is a substring match: a partial input such as "1" returns every current-country
            // number containing it. An empty input matches all of them.
            if (mcc.equals(key.second) && key.first.contains(number)) {
                result.add(numbersByKey.get(key));
            }
        }
        // Sorted by priority through EmergencyNumber.compareTo.
        Collections.sort(result);
        return result;
    }

    private static String readNumbersJson(Context context) {
        InputStream inputStream = context.getResources().openRawResource(RawIds.rawResource);
        Writer writer = new StringWriter();

        // Any read failure yields "", which loadNumbers treats as no data.
        String dataString = "";
        boolean success;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            // Line breaks are dropped while joining. This is harmless for JSON, where newlines are
            // only whitespace.
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }
            success = true;
        } catch (UnsupportedEncodingException ignored) {
            success = false;
        } catch (IOException ignored) {
            success = false;
        } finally {
            try {
                // The stream is closed on every path. A failure while closing is ignored and does
                // not change success.
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        if (success) {
            dataString = writer.toString();
        }
        return dataString;
    }

    /**
     * Return all the emergency numbers associate to the current country
     *
     * @param context any context used to have access to resources and shared preferences
     * @return the List of emergency numbers corresponding to the current country, or an empty
     * list if no emergency numbers are defined for this country
     */
    public static List getNumbersForCurrentCountry(Context context) {
        ServiceBase emService = MultiServiceConfig.getInstance().emergencyNumberService;
        if (!emService.isEnabled()) {
            return new ArrayList<>();
        }

        // This path uses initialize, which also fills countryCodes, unlike getNumbersMatching.
        if (!isLoaded()) {
            // In case the list is not loaded, re-try a load
            initialize(context);
        }
        String mcc = SimOperatorUtils.getMccFromNetwork(context);
        List<EmergencyNumber> result = new ArrayList<>();
        Set<Pair<String, String>> keysSet = numbersByKey.keySet();
        for (Pair<String, String> key : keysSet) {
            // An unknown MCC yields an empty list. The "000" fallback entries never appear here
            // unless the network reports "000".
            if (mcc.equals(key.second)) {
                result.add(numbersByKey.get(key));
            }
        }
        Collections.sort(result);
        return result;
    }

    private static void clearCaches() {
        numbersByKey.clear();
        supportedMccs.clear();
    }

    /**
     * Numbers are merged into the shared maps without clearing them first. Entries from an earlier
     * load stay unless this load fails.
     */
    private static void loadNumbers(Context context) {
        String emergencyNumbersJSON = readNumbersJson(context);
        // Set optimistically. It is cleared by a bad resource name or a JSON error.
        sLoaded = true;
        if (!TextUtils.isEmpty(emergencyNumbersJSON)) {
            try {
                JSONArray arrayJSON = new JSONArray(emergencyNumbersJSON);

                for (int i = 0; i < arrayJSON.length(); ++i) {
                    JSONObject countryJSON = arrayJSON.getJSONObject(i);
                    String mcc = countryJSON.getString("MCC");
                    JSONArray numbersArrayJSON =
                            countryJSON.getJSONArray("numbers");

                    for (int j = 0; j < numbersArrayJSON.length(); ++j) {
                        JSONObject numberJSON =
                                numbersArrayJSON.getJSONObject(j);
                        String number = numberJSON.getString("number");
                        String displayedNumber = numberJSON.getString("displayedNumber");
                        String wordingKey = numberJSON.getString("wordingKey");
                        Integer wordingKeyId = wordingKeyCache.get(wordingKey);
                        if (wordingKeyId == null) {
                            wordingKeyId =
                                    context.getResources().getIdentifier(wordingKey, "string",
                                            context.getPackageName());
                            if (wordingKeyId == 0) {
                                String errorDetails = "error on mcc " + mcc + ", number " + number + " : bad wording key " + wordingKey;
                                sLoaded = false;
                                // A bad key aborts only the current country's number loop. The MCC
                                // is still marked supported, and the later clear discards
                                // everything anyway.
                                break;
                            }
                            wordingKeyCache.put(wordingKey, wordingKeyId);
                        }

                        String assetName = numberJSON.getString("assetName");
                        Integer resId = assetNameCache.get(assetName);
                        if (resId == null) {
                            resId = context.getResources().getIdentifier(assetName, "drawable",
                                    context.getPackageName());
                            if (resId == 0) {
                                String errorDetails = "error on mcc " + mcc + ", number " + number + " : bad assetName " + assetName;
                                sLoaded = false;
                                break;
                            }
                            assetNameCache.put(assetName, resId);
                        }

                        int priority = numberJSON.getInt("priority");

                        boolean isCallable = numberJSON.getBoolean("isCallable");

                        // Stored under the raw "number" but displayed as "displayedNumber", so
                        // lookup and display strings may differ.
                        numbersByKey.put(new Pair<>(number, mcc), new EmergencyNumber(context.getString(wordingKeyId),
                                displayedNumber, resId, isCallable, priority));
                    }
                    supportedMccs.put(mcc, true);
                }

            } catch (JSONException e) {
                sLoaded = false;
            }
        }
        if (!sLoaded) {
            // Any error discards all parsed data. Only the fallback and debug entries added below
            // remain.
            clearCaches();
        }
        // These universal entries are always added under MCC "000", even after a failed load, so
        // the map is never empty after a load.
        numbersByKey.put(new Pair<>("112", "000"),
                new EmergencyNumber(context.getString(StringIds.TITLE_STRING), "112",
                        DrawableIds.BUTTON_ICON, true, 1));
        numbersByKey.put(new Pair<>("911", "000"),
                new EmergencyNumber(context.getString(StringIds.TITLE_STRING), "911",
                        DrawableIds.BUTTON_ICON, true, 1));
        if (isDebugEnabled(context)) {
            // Debug descriptions / numbers read from preferences (separated with ; )
            SharedPreferences prefs = context.getSharedPreferences("DebugEmergencyPrefs", Context.MODE_PRIVATE);
            String desc = prefs.getString("DebugDescriptions", "");
            String num = prefs.getString("DebugNumbers", "");
            String[] descs = desc.split(";");
            String[] nums = num.split(";");

            // The loop walks the description array. A numbers string with fewer ";" parts than the
            // descriptions would throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < descs.length; i++) {
                String d = descs[i];
                String n = nums[i];
                if (!TextUtils.isEmpty(n)) {
                    addDebugNumber(context, d, n);
                }
            }
        }
    }

    private static boolean isDebugEnabled(Context context) {
        return false;
    }

    /**
     * Return an EmergencyNumber from its number.
     *
     * @param context a context to check the MCC
     * @param strippedNumberMatch  the number to check
     * @return the EmergencyNumber corresponding to the number, or null if no EmergencyNumber has
     * this number.
     */
    public static EmergencyNumber getEmergencyNumber(Context context, String strippedNumberMatch) {
        ServiceBase emService = MultiServiceConfig.getInstance().emergencyNumberService;
        if (emService == null || !emService.isEnabled()) {
            return null;
        }

        if (numbersByKey.isEmpty()) {
            // In case the list is not loaded, re-try a load
            loadNumbers(context);
        }

        // The reload above runs before this input check, so even null or empty input can trigger a
        // load.
        if (TextUtils.isEmpty(strippedNumberMatch) || context == null) {
            return null;
        }
        String recentNumber = PhoneNumberUtil.normalizeDiallableCharsOnly((CharSequence) strippedNumberMatch);
        String mcc = SimOperatorUtils.getMccFromNetwork(context);
        // Returns null when the stripped number is not listed for the current MCC.
        return numbersByKey.get(new Pair<>(recentNumber, mcc));
    }
}
