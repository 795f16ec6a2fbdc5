package com.orange.phone.spamquality;

import org.json.JSONException;
import org.json.JSONObject;

/** Parser for the JSON answer to a getAntiSpamQualityIndicator request. */
class SpamQualityResponseParser {

    private SpamQualityStats stats;

    /**
     * Try to parse the json answer.
     * @return 1 if the answer could be parsed without error.
     * Otherwise an error code value is returned:
     * -1 if json object was null
     * -2 if status or result were missing
     * -3 status other than OK
     */
    int parse(JSONObject json) {
        // Stats are reset on every call, so a failed parse still leaves an all-zero object rather
        // than the previous one.
        this.stats = new SpamQualityStats();
        int result = -1;
        String status;
        JSONObject statsJson;

        if (json == null) {
            return result;
        } else {
            try {
                // Both status and result must be present; either one missing gives -2 even when
                // status is OK.
                status = json.getString("status");
                statsJson = json.getJSONObject("result");
                // Comparison ignores case, so "ok" is also accepted.
                if (!"OK".equalsIgnoreCase(status)) {
                    return -3;
                } else {
                    result = 1;
                }
            } catch (JSONException e) {
                return -2;
            }
        }
        // From here the answer is valid; each missing counter becomes -1 instead of failing the
        // whole parse.
        this.stats.setNbDistinctSpammedUsers(readCount(statsJson, "nbDistinctSpammedUsers"));
        this.stats.setNbDistinctCallingSpammer(readCount(statsJson, "nbDistinctCallingSpammer"));
        this.stats.setNbDistinctReportingUsers(readCount(statsJson, "nbDistinctReportingUsers"));
        this.stats.setNbDistinctReportedSpammer(readCount(statsJson, "nbDistinctReportedSpammer"));
        return result;
    }

    @Override
    public String toString() {
        return this.stats != null ? this.stats.toString() : "No value";
    }

    /**
     * Returns -1 when the key is absent or its value cannot be read as an int.
     */
    private int readCount(final JSONObject json, final String key) {
        int result = -1;
        try {
            result = json.getInt(key);
        } catch (JSONException ignored) {
        }
        return result;
    }

    SpamQualityStats getStats() {
        return stats;
    }
}
