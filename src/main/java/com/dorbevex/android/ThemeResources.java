/*
 * Exposes the dialog theme's style id from the app's generated resources.
 */
package com.dorbevex.android;

import com.orange.labs.dialler.R;

/**
 * Themes of the SDK's screens.
 */
public final class ThemeResources {

    public static final int dialogTheme = R.style.NorleNorDialog;

    private ThemeResources() {
    }
}
