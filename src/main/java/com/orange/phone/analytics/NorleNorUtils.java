package com.orange.phone.analytics;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Utils to manage follow analytics.
 *
 */
public class NorleNorUtils {

    private static final int FOLLOW_ANALYTICS_STRING_MAX_LENGTH = 256;

    /**
     * A null bundle gives an empty map. Null values are dropped, and every other value becomes its
     * toString() cut to 256 characters, so numbers arrive as strings.
     */
    static HashMap convertBundleToMap(Bundle extras) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (extras == null) {
            return hashMap;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if(value != null){
                hashMap.put(key, truncateNorleNorString(value.toString()));
            }
        }
        return hashMap;
    }

    /**
     * Reduce the size of the string if it exceed the maximum size
     *
     * @param value string to verify and reduce
     * @return reduced version of the input string, or the input string if no reduction is applied
     */
    static String truncateNorleNorString(String value) {
        // A 300-character value keeps its first 256 characters; null, or 256 or fewer characters,
        // is returned unchanged.
        if (value != null && value.length() > FOLLOW_ANALYTICS_STRING_MAX_LENGTH) {
            return value.substring(0, FOLLOW_ANALYTICS_STRING_MAX_LENGTH);
        }
        return value;
    }
}
