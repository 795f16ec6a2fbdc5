package com.orange.phone.themes;

import com.orange.phone.themes.activity.Theme;

/**
 * A theme shipped in the assets, carrying the sphere id from its config entry.
 */
public class EmbeddedTheme extends Theme {

    private String mSphereId;

    EmbeddedTheme(Theme theme, String sphereId) {
        super(theme, true);
        this.mSphereId = sphereId;
    }

    public String getSphereName() {
        return mSphereId;
    }

    public int getThemeId() {
        return getId();
    }

    /**
     * The release of the theme, stored with it when it is assigned to a sphere.
     */
    public int getThemeData() {
        return getRelease();
    }

}
