package com.orange.phone.dialpad.operatorcodes;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.LruCache;

import com.orange.phone.util.SimOperatorUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class helper used to read the list of custom operator codes.
 * The data is taken from a json file
 */
public class OperatorCodeCache {

    // codesByMcc cache containing all operator codes keyed by MCC/MNC
    private static final HashMap<String, List<OperatorCode>> codesByMcc = new HashMap<>();

    // wordingKeyIds, LRU cache containing all wordingKey/resourceIds objects references
    private static final LruCache<String, Integer> wordingKeyIds = new LruCache<>(1024);

    // assetIds, LRU cache containing all assetNames/resourceIds objects references
    private static final LruCache<String, Integer> assetIds = new LruCache<>(1024);

    /**
     * Try to load the operator codes into in-memory cache
     * @param context A valid context
     */
    private static boolean loadCodes(Context context, int resourceId) {
        // On the first bad wording or asset key the whole load fails, and the finally block clears
        // everything loaded so far.
        String operatorRes = readRawResource(context, resourceId);
        boolean loaded = false;
        try {
            if (TextUtils.isEmpty(operatorRes)) {
                return false;
            }
            JSONArray operatorResArray = new JSONArray(operatorRes);
            final String packageName = context.getPackageName();
            final Resources res = context.getResources();
            // A later entry with the same MCCMNC replaces the earlier one's codes rather than
            // merging with them.
            for (int i = 0; i < operatorResArray.length(); i++) {
                List<OperatorCode> operatorCodes = new ArrayList<>();
                JSONObject elem = operatorResArray.getJSONObject(i);
                String mcc = elem.getString("MCCMNC");
                JSONArray codes = elem.getJSONArray("codes");
                for (int j = 0; j < codes.length(); j++) {
                    JSONObject code = codes.getJSONObject(j);
                    String number = code.getString("number");
                    //Get resourceId for wordingKey
                    String wordingKey = code.getString("wordingKey");
                    // Identifier lookups are cached across loads, because getIdentifier is a
                    // reflective lookup.
                    Integer wordingId=wordingKeyIds.get(wordingKey);
                    if (wordingId==null) {
                        wordingId = res.getIdentifier(wordingKey, "string", packageName);
                        // getIdentifier returns 0 when no resource has that name.
                        if (wordingId == 0) {
                            String logInfo = "error on mcc_mnc " + mcc + ", number " + number + " : bad wording key " + wordingKey;
                            return false;
                        }
                        wordingKeyIds.put(wordingKey, wordingId);
                    }
                    //Get resourceId for assetName
                    String assetName = code.getString("assetName");
                    Integer assetId = assetIds.get(assetName);
                    if (assetId == null) {
                        assetId = res.getIdentifier(assetName, "drawable", packageName);
                        if (assetId == 0) {
                            String logInfo = "error on mcc_mnc " + mcc + ", number " + number + " : bad assetName " + assetName;
                            return false;
                        }
                        assetIds.put(assetName, assetId);
                    }

                    int priority = code.getInt("priority");

                    operatorCodes.add(new OperatorCode(mcc, number, wordingId, assetId, priority));
                }
                codesByMcc.put(mcc, operatorCodes);
            }
            // loaded must be set before returning so the finally block keeps the caches.
            loaded = true;
            return true;
        } catch (JSONException jsonExcep) {
            return false;
        } finally {
            // Runs on every failure path, including early returns and JSON errors, so a half-built
            // map never persists.
            if (!loaded) {
                // Reset caches
                codesByMcc.clear();
                assetIds.evictAll();
                wordingKeyIds.evictAll();
            }
        }
    }

    /**
     * Read a file from res/raw directory
     * @param context The context to read from
     * @return The file content, not null, but it may be empty
     */
    private static String readRawResource(Context context, int resId) {
        // Lines are joined without separators, which is fine for JSON but drops newlines.
        InputStream json = context.getResources().openRawResource(resId);
        Writer writer = new StringWriter();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(json, StandardCharsets.UTF_8));
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (IOException e) {
            return "";
        } finally {
            try {
                json.close();
            } catch (IOException e) {
                // Nothing to do here
            }
        }
        return writer.toString();
    }

    /**
     * Find all custom operator codes for the current sim operator
     * @param context a valid context (used to read the file in resources)
     * @return a list of operators
     */
    public static List<OperatorCode> findCodes(Context context, int resourceId, String activatedCode) {
        List<OperatorCode> found = new ArrayList<>();

        // Loads lazily, once. A failed load leaves the map empty, so the next call tries again; a
        // file with no entries also reloads each time.
        if (codesByMcc.isEmpty() && !loadCodes(context, resourceId)) {
            return found;
        }

        String mcc = SimOperatorUtils.getSimOperator(context);
        // Empty or unknown SIM operator, or an empty activatedCode, gives an empty list.
        if (!TextUtils.isEmpty(mcc) && !TextUtils.isEmpty(activatedCode) && codesByMcc.containsKey(mcc)) {
            List<OperatorCode> codesByMCC = codesByMcc.get(mcc);
            for (OperatorCode code : codesByMCC) {
                // This is a substring match, so "12" matches both "#123#" and "112".
                if (code.getNumber().contains(activatedCode)) {
                    found.add(code);
                }
            }
        }
        // Sorted by ascending priority through OperatorCode.compareTo.
        Collections.sort(found);
        return found;
    }
}
