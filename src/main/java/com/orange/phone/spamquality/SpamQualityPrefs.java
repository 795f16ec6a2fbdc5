/*
 * Persists anti-spam quality counters in the SpamQuality preference store.
 * fetchSpamQualityIndicator sends the getAntiSpamQualityIndicator request, parses the JSON with
 * SpamQualityResponseParser and saves the four counters from the parsed stats only when parse
 * returns 1; any other result leaves stored values unchanged. The getters return -1 when a counter
 * was never saved.
 */
package com.orange.phone.spamquality;

import android.content.Context;

import com.orange.phone.multiservice.MultiserviceHttpClient;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.settings.multiservice.BackendResponse;
import com.orange.phone.util.SimInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class SpamQualityPrefs extends PreferenceStore {

    private static SpamQualityPrefs instance = null;

    private SpamQualityPrefs(Context context) {
        super(context);
    }

    private void saveNbDistinctReportingUsers(int value) {
        writeInteger("nbDistinctReportingUsers", value);
    }

    private void saveNbDistinctSpammedUsers(int value) {
        writeInteger("nbDistinctSpammedUsers", value);
    }

    private void saveNbDistinctReportedSpammer(int value) {
        writeInteger("nbDistinctReportedSpammer", value);
    }

    /**
     * Lazily creates one shared instance with the first context passed; contexts passed in later
     * calls are ignored.
     */
    public static SpamQualityPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SpamQualityPrefs(context);
        }
        return instance;
    }

    public void fetchSpamQualityIndicator(Context context, SimInfo simInfo, HashMap paramMap) {
        BackendResponse backendResponse = MultiserviceHttpClient.sendRequest(context,
                "getAntiSpamQualityIndicator", simInfo, paramMap);
        JSONObject backendJson = backendResponse.getJson();

        SpamQualityResponseParser parser = new SpamQualityResponseParser();
        // parse returns -1 for a null body, -2 when status or result is missing, and -3 for a
        // status other than OK. Counters missing inside result come back as -1 and are saved that
        // way, so -1 means unknown whether it was stored or defaulted.
        int responseParserResult = parser.parse(backendJson);
        if (responseParserResult == 1) {
            SpamQualityStats stats = parser.getStats();
            if (stats != null) {
                String message = "Got a valid response for getAntiSpamQualityIndicator";
                message += stats;
                saveNbDistinctSpammedUsers(stats.getNbDistinctSpammedUsers());
                saveNbDistinctCallingSpammer(stats.getNbDistinctCallingSpammer());
                saveNbDistinctReportingUsers(stats.getNbDistinctReportingUsers());
                saveNbDistinctReportedSpammer(stats.getNbDistinctReportedSpammer());
            }
        } else {
            String message = "Got an invalid response for getAntiSpamQualityIndicator";
            message += parser.toString();
        }
    }

    public int getNbDistinctReportingUsers() {
        return readInteger("nbDistinctReportingUsers", -1);
    }

    private void saveNbDistinctCallingSpammer(int value) {
        writeInteger("nbDistinctCallingSpammer", value);
    }

    public int getNbDistinctCallingSpammer() {
        return readInteger("nbDistinctCallingSpammer", -1);
    }

    @Override
    protected String getPrefsName() {
        return "SpamQuality";
    }
}
