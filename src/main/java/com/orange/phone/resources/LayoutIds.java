/*
 * Holds R.drawable ids, not layouts, for the alias icons and headers; load them as drawables.
 */
package com.orange.phone.resources;

import com.orange.labs.dialler.R;

/**
 * Icons and header images of the alias screens, phone account and spheres.
 */
public final class LayoutIds {
    public static final int aliasAccountIcon = R.drawable.alias_account_icon;
    public static final int aliasCodeHeader = R.drawable.alias_code_header;
    public static final int aliasLineIcon = R.drawable.alias_line_icon;
    public static final int aliasSphereIcon = R.drawable.alias_sphere_icon;
    /**
     * defaultLineIcon, defaultSphereIcon, settingsItemIcon and userCodeHeader drop the alias_
     * prefix of their resources, e.g. alias_default_line_icon.
     */
    public static final int defaultLineIcon = R.drawable.alias_default_line_icon;
    public static final int defaultSphereIcon = R.drawable.alias_default_sphere_icon;
    public static final int settingsItemIcon = R.drawable.alias_settings_item_icon;
    public static final int userCodeHeader = R.drawable.alias_user_code_header;
}
