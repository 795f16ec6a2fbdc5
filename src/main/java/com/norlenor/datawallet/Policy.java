/*
 * Wraps the policy JSON received from the server and exposes its version.
 */
package com.norlenor.datawallet;

import org.json.JSONObject;

/**
 * The data wallet policy: what the app tells its users about the data it collects, as the
 * server publishes it, with its version ("major.minor").
 */
public class Policy {

    private final JSONObject json;
    private final String version;

    private Policy(JSONObject json) {
        this.json = json;
        // A missing "version" gives "0", so a policy without one compares as the oldest.
        this.version = json.optString("version", "0");
    }

    public static Policy fromJson(JSONObject json) {
        // A null input becomes an empty object, so toString then gives "{}" and getVersion gives
        // "0".
        return new Policy(json != null ? json : new JSONObject());
    }

    public String getVersion() {
        return version;
    }

    /**
     * The policy as JSON text, the form in which it is stored.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
