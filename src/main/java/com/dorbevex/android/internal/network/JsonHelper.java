/*
 * Static helpers between org.json objects and SDK values: dates stored in seconds, a presence
 * check, and a two-way mapping of inbox messages to a flat JSON object. messageToJson and
 * jsonToInboxMessage share one set of keys.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.support.DebugLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    private static final DebugLogger logger = new DebugLogger(JsonHelper.class);

    private JsonHelper() {
    }

    // The value is stored in seconds
    public static Date getDate(JSONObject json, String key) throws JSONException {
        // Seconds to milliseconds in long arithmetic, e.g. 1700 becomes 1,700,000 ms.
        long time = json.getLong(key) * 1000;
        Date date = new Date(time);
        return date;
    }

    /**
     * False for a missing key, a JSON null, or a value whose string form is empty, such as ""; any
     * JSONException also gives false.
     */
    public static boolean hasValue(JSONObject json, String key) {
        try {
            if (!json.has(key) || json.isNull(key) || json.get(key).toString().length() <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A null input throws inside the try and yields an empty map. A failure partway keeps the
     * entries already copied.
     */
    private static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            Iterator<String> iter = json.keys();
            String key;
            while (iter.hasNext()) {
                key = iter.next();
                map.put(key, json.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns null if any getter or put throws, for example when getRawData() returns null.
     */
    public static JSONObject messageToJson(NorleNor.Message in) {
        try {
            JSONObject json = new JSONObject();
            json.put("inbox_id", in.getId());
            json.put("inbox_campaignId", in.getCampaignId());
            json.put("inbox_notification_id", in.getNotificationId());
            json.put("is_dismissed", in.isNotificationDismissed());
            json.put("inbox_type", in.getMessageType());
            json.put("inbox_title", in.getTitle());
            json.put("inbox_body", in.getBody());
            json.put("is_inapp", in.isInApp());
            json.put("is_push", in.isPush());
            json.put("inbox_rawdata", in.getRawData().toString());
            json.put("inbox_deepLinkUrl", in.getDeepLinkUrl());
            json.put("inbox_url", in.getUrl());
            json.put("inbox_layout", in.getLayout());
            json.put("inbox_params", new JSONObject(in.getParams()));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the keys written by messageToJson. A missing "is_dismissed" defaults to true, while
     * other missing values fall back to "", 0 or false. Raw data that does not parse as a JSON
     * object makes the whole method return null.
     */
    public static InboxMessage jsonToInboxMessage(JSONObject json) {
        try {
            InboxMessage message = new InboxMessage();
            message.setMessageId(json.optString("inbox_id"));
            message.setCampaignId(json.optString("inbox_campaignId"));
            message.setNotificationId(json.optInt("inbox_notification_id"));
            message.setNotificationDismissed(json.optBoolean("is_dismissed", true));
            message.setMessageType(json.optString("inbox_type"));
            message.setTitle(json.optString("inbox_title"));
            message.setBody(json.optString("inbox_body"));
            message.setPush(json.optBoolean("is_push"));
            message.setInApp(json.optBoolean("is_inapp"));
            message.setRawData(new JSONObject(json.optString("inbox_rawdata")));
            message.setDeepLinkUrl(json.optString("inbox_deepLinkUrl"));
            message.setUrl(json.optString("inbox_url"));
            message.setLayout(json.optString("inbox_layout"));
            // Missing params become an empty map, because toStringMap catches the null.
            message.setParams(toStringMap(json.optJSONObject("inbox_params")));
            return message;
        } catch (Exception e) {
            return null;
        }
    }

}
