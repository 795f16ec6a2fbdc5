/*
 * Static helpers with no shared state. report sends a status code and a reason to Analytics,
 * buildQueryString encodes a parameter map, and encodeBytes and decodeBytes turn bytes into
 * single-line Base64 and back.
 */
package com.orange.phone.business.alias.api.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers of the alias web service client: error reports to analytics, query strings, and the
 * text form of the bytes kept in preferences.
 */
public final class AliasErrorReporter {

    private AliasErrorReporter() {
    }

    /**
     * Sends the failed request's status code and server reason code with the error tag.
     */
    public static void report(Context context, Tag.Error error, int statusCode, int reason) {
        Bundle extras = new Bundle();
        extras.putInt("status_code", statusCode);
        extras.putInt("reason", reason);
        Analytics.getInstance().trackError(context, error, extras);
    }

    /**
     * Joins the parameters as name=value pairs separated by '&', both URL-encoded.
     */
    public static String buildQueryString(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // '&' goes before every pair but the first, and an empty map gives an empty string.
            // Pairs follow the map's iteration order, and URLEncoder writes spaces as '+', so {"a
            // b": 1} becomes a+b=1. A null value becomes the text null.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static byte[] decodeBytes(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
