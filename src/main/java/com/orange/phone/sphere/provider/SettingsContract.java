/*
 * Holds the default value of every sphere settings key and builds the settings content URI from
 * the package name; SphereDbHelper seeds its table from DEFAULTS, one row per entry.
 */
package com.orange.phone.sphere.provider;

import android.content.Context;
import android.net.Uri;

import com.orange.phone.sphere.SphereStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the settings URI and the default settings.
 */
public class SettingsContract {
    /** Map of default settings (key & value) */
    static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("sphere", "empty");

        // Six keys per special sphere, such as "sphere_name_" plus its name; the numeric defaults
        // end up stored as the text "0".
        for (String sphereName : SphereStore.SPECIAL_KEYS) {
            DEFAULTS.put("sphere_name_" + sphereName, "");
            DEFAULTS.put("sphere_color_" + sphereName, 0);
            DEFAULTS.put("sphere_current_themeId_" + sphereName, 0);
            DEFAULTS.put("sphere_embedded_themeId_" + sphereName, 0);
            DEFAULTS.put("sphere_dnd_status_" + sphereName, 0);
            DEFAULTS.put("sphere_filtered_group_" + sphereName, "");
        }
    }

    public static Uri getSettingsUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".sphere" + "/settings");
    }
}
