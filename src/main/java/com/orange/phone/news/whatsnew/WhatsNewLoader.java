/*
 * Reads a JSON array of versions from a raw resource and turns each entry into a WhatsNewVersion
 * with its WhatsNewFeature list. The result is kept in a static list that lives for the whole
 * process. load parses only while that list is empty and otherwise hands back the same cached
 * list. A failed parse clears the list, so a partial result is never returned.
 */
package com.orange.phone.news.whatsnew;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WhatsNewLoader {

    /**
     * Shared across calls and returned directly by load, so callers receive this very list rather
     * than a copy made here.
     */
    private static final List cachedVersions = new ArrayList<WhatsNewVersion>();

    private static int getStringId(Context context, String name) {
        final String packageName = context.getPackageName();

        // Resolves the feature's d field as a string resource name within the app's own package.
        return context.getResources().getIdentifier(name, "string", packageName);
    }

    private static boolean parseVersions(Context context, int resId) {
        String configContent = "";

        boolean retValue = false;

        try {

            configContent = readRawResource(context, resId);

            if (TextUtils.isEmpty(configContent)) {
                return false;
            }

            JSONArray versionsArray = new JSONArray(configContent);

            // Each element needs version, date and features keys, and each feature needs d and s.
            // A missing key throws JSONException and aborts the whole parse.
            for (int versionIndex = 0; versionIndex < versionsArray.length(); ++versionIndex) {
                JSONObject version = versionsArray.getJSONObject(versionIndex);

                String name = version.getString("version");

                long date = version.getLong("date");

                JSONArray features = version.getJSONArray("features");

                List<WhatsNewFeature> parsedFeatures = new ArrayList<>();

                for (int featureIndex = 0; featureIndex < features.length(); ++featureIndex) {
                    JSONObject feature = features.getJSONObject(featureIndex);

                    int stringId = getStringId(context, feature.getString("d"));

                    // fromIndex wraps s modulo the number of scopes: with four scopes, s = 5 gives
                    // index 1, ORANGE_SA.
                    WhatsNewFeature parsedFeature =
                            new WhatsNewFeature(WhatsNewFeature.Scope.fromIndex(feature.getInt("s")),
                                                stringId);

                    parsedFeatures.add(parsedFeature);
                }

                WhatsNewVersion parsedVersion = new WhatsNewVersion(name, date, parsedFeatures);

                cachedVersions.add(parsedVersion);
            }

            retValue = true;

        } catch (JSONException e) {
            retValue = false;
        } finally {

            // Runs on every exit, including the early return on empty content. If versions 0 and 1
            // were cached before version 2 failed, both are removed here.
            if (!retValue) {
                cachedVersions.clear();
            }
        }

        return retValue;
    }

    private static String readRawResource(Context context, int resId) {
        InputStream resourceReader = context.getResources().openRawResource(resId);

        Writer writer = new StringWriter();

        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(resourceReader, StandardCharsets.UTF_8));

            String line = reader.readLine();

            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }

            return writer.toString();
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (IOException e) {
            // A read failure yields an empty string, which parseVersions treats as a failed parse.
            return "";
        } finally {
            try {
                resourceReader.close();
            } catch (IOException e) {
                // We cannot do much more here.
            }
        }
    }

    static List load(Context context, int resId) {

        List retValue = new ArrayList<WhatsNewVersion>();

        // An empty JSON array parses successfully but leaves the cache empty. Every later call
        // then parses the resource again and returns the still-empty cache.
        if (!cachedVersions.isEmpty() || parseVersions(context, resId)) {
            retValue = cachedVersions;
        }

        return retValue;
    }
}
