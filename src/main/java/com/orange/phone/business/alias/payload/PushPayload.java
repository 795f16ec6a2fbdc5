/*
 * Base class for push payloads. It holds the push type and provides the shared first parsing step
 * used by IncomingCallPayload and MissedCallPayload. parsePayload reads the "payload" entry of the
 * notification map as a JSON object, copies each key into a new map as a string, and returns that
 * map only when its "type" matches the expected one.
 */
package com.orange.phone.business.alias.payload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To parse the Payload JSON document
 */
public abstract class PushPayload {
    private final String type;

    PushPayload(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static Map<String, String> parsePayload(Map<String, String> notificationMap, String type) throws JSONException {
        String payload = notificationMap.get("payload");
        if (payload == null) {
            throw new JSONException("Invalid message: no payload");
        } else {
            // Parse the Payload JSON document
            Map<String, String> res = new HashMap<>();
            JSONObject payloadJson = new JSONObject(payload);
            Iterator<String> keys = payloadJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                res.put(key, payloadJson.getString(key));
            }

            String payloadType = res.get("type");
            if (payloadType == null) {
                throw new JSONException("Invalid message: no type");
            }
            // The match is case-sensitive. For example, "MissedCall" is rejected when "missedCall"
            // is expected.
            if (!type.equals(payloadType)) {
                throw new JSONException("Unexpected type for Call Push Message (" + payloadType + ")");
            }
            return res;
        }
    }
}
