/*
 * Stores the theme service's JSON details as one string in the preferences given to ServiceBase,
 * and returns that string on request. parseJson writes through the themeService held by
 * MultiServiceConfig, not necessarily through this instance.
 */
package com.orange.phone.settings.multiservice;

import android.content.SharedPreferences;

import org.json.JSONObject;

public class ThemeConfig extends ServiceBase {

    ThemeConfig(SharedPreferences prefs) {
        super(prefs, "ThemeConfig");
    }

    private void saveThemes(JSONObject jsonObject) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("THEMESPREFERENCE",
                jsonObject.toString()).apply();
        editor.commit();
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
       MultiServiceConfig.getInstance().themeService.saveThemes(jsonObject);
    }

    public String getSavedThemes() {
        // Returns an empty string when no themes were saved.
        return prefs.getString("THEMESPREFERENCE", "");
    }

    public void disable() {
        setState(ServiceConfig.State.DISABLED);
    }

    @Override
    public String getPrefKey() {
        return "ThemeConfig";
    }
}
