/*
 * Represents a missed-call push that carries only its type. parse succeeds only when the "payload"
 * JSON exists and its "type" is exactly "missedCall". Otherwise the JSONException from
 * parsePayload propagates.
 */
package com.orange.phone.business.alias.payload;

import java.util.Map;

import org.json.JSONException;

public class MissedCallPayload extends PushPayload {

    private MissedCallPayload(String type) {
        super(type);
    }

    public static MissedCallPayload parse(Map<String, String> notificationMap) throws JSONException {
        String pushType = "missedCall";
        // Validates the message; the parsed content is not needed
        PushPayload.parsePayload(notificationMap, pushType);

        return new MissedCallPayload(pushType);
    }
}
