/*
 * Asks the multiservice server for premium-number details on a batch of numbers and returns them
 * in a PremiumNumberCache. When there is no network or no numbers, it returns an empty cache
 * without calling the server. On an OK reply, each number's JSON entry becomes a
 * PremiumNumberInfo, which goes to NumberInfoManager, PremiumNumberDao and the returned cache.
 * When the reply is missing, unreadable or not OK, reportPremiumError logs an analytics error and
 * marks every requested number as spam in NumberInfoManager.
 */
package com.orange.phone.premiumnumber;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.MultiserviceTag;
import com.orange.phone.database.PremiumNumberDao;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.MultiserviceHttpClient;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.SimInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to request multiservice server for premium numbers informations
 */
public class PremiumNumberRequester {

    /**
     * Fetch multiservice server for premium number informations
     *
     * @param context       The current context
     * @param numbers       Numbers to get info for
     * @param sim           Sim to use for the request
     * @param hasIsIncoming Indicates if the isIncoming parameter is sent
     * @param isIncoming    Value of the isIncoming parameter
     */
    public static PremiumNumberCache fetchPremiumInfo(Context context, String[] numbers, SimInfo sim, boolean hasIsIncoming, boolean isIncoming) {

        if (!NetworkUtils.isNetworkConnected(context)) {
            return new PremiumNumberCache();
        }

        StringBuilder numbersFormated = new StringBuilder();
        if (numbers.length == 0) {
            return new PremiumNumberCache();
        }

        int numbersLength = numbers.length;
        for (int i = 0; i < numbersLength; i++) {
            String number = numbers[i];
            // Each number is wrapped in double quotes with commas between them, so {"+331",
            // "+332"} becomes "+331","+332".
            numbersFormated.append('"').append(number).append('"');
            if (i < (numbersLength - 1)) {
                numbersFormated.append(",");
            }
        }
        if (numbersFormated.length() == 0) {
            return new PremiumNumberCache();
        }

        String namedValue = "numbers";
        HashMap<String, Object> params = new HashMap<>();

        // The brackets turn the list into JSON array text such as ["+331","+332"], which is sent
        // as a string value under "numbers".
        String jsonArray = "[" + numbersFormated + "]";
        params.put(namedValue, jsonArray);
        if (Boolean.TRUE.equals(hasIsIncoming)) {
            params.put("isIncoming", isIncoming);
        }

        // A null JSON body is reported with a null status, so every requested number is marked as
        // spam.
        JSONObject response = MultiserviceHttpClient.sendRequest(context, "getPremiumNumbersInfo", sim, params).getJson();
        if (response == null) {
            reportPremiumError(context, null, numbers);
            return new PremiumNumberCache();
        }

        String statusVal = null;
        JSONObject result = null;
        String message = "getPremium() : " + response;
        // Status is read before result, so a reply with a status but no result object leaves
        // statusVal set and result null, and it falls through to the error path.
        try {
            statusVal = response.getString("status");
            result = response.getJSONObject("result");
            String statusMessage = "getPremium() : status = " + statusVal;
        } catch (JSONException ignored) {
        }

        // Status is compared ignoring case, and a result object is also required before any entry
        // is parsed.
        if (statusVal != null && statusVal.equalsIgnoreCase("OK") && result != null) {
            PremiumNumberCache cache = new PremiumNumberCache();
            for (String n : numbers) {
                // Null or empty numbers are skipped here, so they end up neither in the cache nor
                // marked.
                if (!TextUtils.isEmpty(n)) {
                    NumberInfoManager numberInfoHelper = NumberInfoManager.getInstance(context);
                    MultiServiceAccount acc = numberInfoHelper.getNormalizedNumber(n);

                    try {
                        // Entries are looked up by the number exactly as it was sent, not by its
                        // normalized form.
                        JSONObject json = result.getJSONObject(n);

                        new PremiumNumberInfo().isSpam = true;

                        PremiumNumberInfo info = new PremiumNumberInfo(json);

                        numberInfoHelper.setPremiumNumberInfo2(acc, info);
                        PremiumNumberDao.getInstance().savePremiumNumber(context, acc, info);
                        cache.entries.put(n, info);

                    } catch (JSONException jse) {
                        // A number with no entry in result, or a malformed one, is marked as spam
                        // in NumberInfoManager only; it is neither saved to the DAO nor added to
                        // the cache.
                        String errorMsg = "getPremiumStatus() : dirty json for " + n;

                        // Mark the number as spam on error
                        PremiumNumberInfo info = new PremiumNumberInfo();

                        info.isSpam = true;
                        numberInfoHelper.setPremiumNumberInfo2(acc, info);
                    }
                }
            }
            return cache;
        }

        // Reached when the status is not OK or result is missing; statusVal may be null here.
        reportPremiumError(context, statusVal, numbers);

        return new PremiumNumberCache();
    }

    /**
     * Technical - Indicate an error in a Premium Request
     */
    private static void reportPremiumError(Context c, String httpStatus, String[] numbers) {
        Bundle extra = new Bundle();
        extra.putString("is_premium_http_error", httpStatus);
        Analytics.getInstance().trackError(c, MultiserviceTag.Error.PREMIUM_SERVER_ERROR, extra);

        // A single spam-marked info object is shared by every number passed in.
        PremiumNumberInfo info = new PremiumNumberInfo();
        // Mark the numbers as spam on error
        info.isSpam = true;
        NumberInfoManager numberInfoHelper = NumberInfoManager.getInstance(c);
        // Unlike the success path, this loop does not skip empty numbers.
        for (String n : numbers) {
            MultiServiceAccount acc = numberInfoHelper.getNormalizedNumber(n);
            numberInfoHelper.setPremiumNumberInfo2(acc, info);
        }
    }
}
