/*
 * Keeps the prefix dialled for anonymous calls. It is loaded from preferences with "#31#" as the
 * default, replaced from the server JSON and saved back, before the base class parses the same
 * object.
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Anonymous configuration
 */
public class AnonymousConfig extends ServiceBase {

    private String clirPrefix;

    AnonymousConfig(SharedPreferences prefs) {
        super(prefs, "AnonymousConfig");
        clirPrefix = prefs.getString("AnonymousPrefix", "#31#");
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json != null) {
            // A missing key resets the prefix to the default rather than keeping the saved one.
            clirPrefix = json.optString("clirPrefix", "#31#");
            prefs.edit().putString("AnonymousPrefix", clirPrefix).apply();
        }
        super.parseJson(json);
    }

    public String getClirPrefix() {
        return clirPrefix;
    }

    public void disableClir() {
        setState(ServiceConfig.State.DISABLED);
    }

}
