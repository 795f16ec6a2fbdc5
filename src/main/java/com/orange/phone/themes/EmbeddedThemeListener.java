package com.orange.phone.themes;

import android.content.Context;

/**
 * Callbacks for embedded theme installs and theme resource changes.
 */
public interface EmbeddedThemeListener {

    /**
     * Callback to notify that an embedded theme is installed
     * @param color The theme color read from the theme's colors file
     *              ({@link com.orange.phone.q0.ColorRes#themeColor})
     */
    void onThemeInstalled(Context context, EmbeddedTheme themeToInstall, int color);

    /**
     * Callback to notify that a theme resource changed
     */
    void onThemeResourceChanged(String fileName, int themeId, int resId, int resourceId);

}
