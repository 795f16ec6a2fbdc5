/*
 * Turns a backend JSON reply into a set of spam entries keyed by normalized number. Validation is
 * all-or-nothing: any problem throws, so the caller never stores a partial list.
 */
package com.orange.phone.spam.topspamlist;

import android.content.Context;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.spam.SpamTypeEnum;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TopSpamListParser
{
    /**
     * Requires "status" to be exactly "OK" and "result" to be an array of objects, each with
     * "number" and "mainSpamType". A null reply throws "No response", and an empty array yields an
     * empty set.
     */
    static Set<TopSpamEntry> parseTopSpamList(Context context, JSONObject json) throws JSONException
    {
        if (json == null) {
            throw new JSONException("No response");
        }

        String status = json.getString("status");
        if (!"OK".equals(status)) {
            throw new JSONException("Invalid status: " + status);
        }

        JSONArray results = json.getJSONArray("result");
        Set<TopSpamEntry> topSpamEntries = new HashSet<>();
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            String number = result.getString("number");
            String mainSpamTypeStr = result.getString("mainSpamType");
            // An unknown type name makes valueOf throw IllegalArgumentException, which is not a
            // JSONException. It therefore reaches the RuntimeException handler in TopSpamListTask.
            SpamTypeEnum mainSpamType = SpamTypeEnum.valueOf(mainSpamTypeStr);
            switch (mainSpamType) {
                case SCAM:
                case TELEMARKETING:
                case ACCEPTABLE:
                    break;
                // A known type outside these three rejects the whole list, not only this entry.
                default:
                    throw new JSONException("Spam type " + mainSpamTypeStr + " ignored for number " + number);
            }

            MultiServiceAccount normalizedNumber = numberInfoManager.getNormalizedNumber(number);
            topSpamEntries.add(new TopSpamEntry(normalizedNumber, mainSpamType));
        }

        return topSpamEntries;
    }
}
