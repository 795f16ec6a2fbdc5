/*
 * Names one layer id inside a button drawable for themed code; the private constructor keeps the
 * class constants-only.
 */
package com.orange.phone.res;

import com.orange.labs.dialler.R;

/**
 * Ids of the themable layers inside the widgets' drawables.
 */
public final class ThemeIds {
    /** The layer of a button's ripple background that takes the theme colour. */
    public static final int buttonBackground = R.id.button_background;

    private ThemeIds() {}
}
