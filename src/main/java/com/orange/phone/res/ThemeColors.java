/*
 * Six R.color ids of theme_ resources, each field dropping the prefix; renaming one of these
 * resources changes the name a theme must override.
 */
package com.orange.phone.res;

import com.orange.labs.dialler.R;

/**
 * Colour resources that the themed widgets tint themselves with; a downloaded theme overrides
 * each of them by its resource name.
 */
public final class ThemeColors {
    public static final int primary = R.color.theme_primary;
    public static final int secondary = R.color.theme_secondary;
    public static final int progressBackground = R.color.theme_progress_background;
    public static final int defaultText = R.color.theme_default_text;
    public static final int inputLine = R.color.theme_input_line;
    public static final int highlight = R.color.theme_highlight;

    /**
     * Private constructor: the class holds only constants and is never instantiated.
     */
    private ThemeColors() {}
}
