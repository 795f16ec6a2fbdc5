/*
 * Turns a caller-info JSON reply into a ReverseDirectoryInfo held in the public info field, and
 * returns a status code telling the caller whether that field is usable. ReverseDirectorySettings
 * reads info only when the code is positive. On a negative code info keeps its earlier value,
 * which is null for a fresh parser.
 */
package com.orange.phone.reversedirectory;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReverseDirectoryResponseParser {
    public ReverseDirectoryInfo info;

    ReverseDirectoryResponseParser() {
    }

    // Returns 1 for a named match, 2 for an empty match, negative values on errors.
    int parseResponse(JSONObject jObject) {
        // -1 means there is no JSON object at all.
        if (jObject == null) {
            return -1;
        }
        try {
            // getString and getJSONObject throw when the key is missing, which the outer catch
            // turns into -2.
            String status = jObject.getString("status");
            JSONObject jResult = jObject.getJSONObject("result");
            // -3 means the status is not OK; the comparison ignores case, so "ok" passes and
            // "ERROR" returns -3.
            if (status == null || !"OK".equalsIgnoreCase(status) || jResult == null) {
                int i = -3;
                return i;
            }
            String str = "provider";
            try {
                // A provider object is required even for an empty match; without it the result is
                // -4 before the name is read.
                JSONObject jProvider = jResult.getJSONObject(str);
                String str2 = "name";
                String str3 = "category";
                // optString gives "" for a missing name, which leads to the empty-match path.
                String matchedName = jResult.optString(str2);
                if (!TextUtils.isEmpty(matchedName)) {
                    this.info = new ReverseDirectoryInfo();
                    this.info.setName(matchedName);
                    this.info.setCategory(jResult.optString(str3));
                    this.info.setNormalizedCategory(jResult.optString("normCategory"));
                    JSONObject jProfileImageUrl = jResult.optJSONObject("profileImageUrl");
                    if (jProfileImageUrl != null) {
                        this.info.setSmallProfileImageUrl(jProfileImageUrl.optString("small"));
                        this.info.setMediumProfileImageUrl(jProfileImageUrl.optString("medium"));
                    }
                    JSONObject jAddress2 = jResult.optJSONObject("address");
                    if (jAddress2 != null) {
                        this.info.setStreet(jAddress2.optString("street"));
                        this.info.setZipCode(jAddress2.optString("zipcode"));
                        this.info.setCity(jAddress2.optString("city"));
                    }
                    String numberType = jResult.optString("type");
                    // Only exactly "business" or "person" sets these flags; any other type,
                    // including a different case, leaves both false.
                    this.info.setBusiness("business".equals(numberType));
                    this.info.setPerson("person".equals(numberType));
                    // Stop-secret comes from the normalized category, ignoring case, and not from
                    // type.
                    this.info.setStopSecret("stop_secret".equalsIgnoreCase(this.info.getNormalizedCategory()));
                    this.info.setProvider(jProvider.optString(str2));
                    this.info.setIconUrl(jProvider.optString("logoUrl"));
                    return 1;
                }
                // An empty match still replaces info with a blank object, so the caller gets a
                // non-null result that has no name.
                this.info = new ReverseDirectoryInfo();
                return 2;
            } catch (JSONException e) {
                int i2 = -4;
                return i2;
            }
        } catch (JSONException e2) {
            int i3 = -2;
            return i3;
        }
    }
}
