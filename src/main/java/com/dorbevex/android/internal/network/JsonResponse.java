/*
 * Response whose body is a parsed JSONObject, or null for error and 304 statuses.
 */
package com.dorbevex.android.internal.network;

import org.json.JSONObject;

public class JsonResponse extends Response {

    public JsonResponse(int status, JSONObject response) {
        super(status, response);
    }

    JSONObject getJson() {
        return (JSONObject) this.body;
    }
}
