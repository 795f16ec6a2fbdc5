package com.orange.phone.themes.dialog;

import com.orange.phone.themes.activity.Theme;

/**
 * Implements this interface in case you want to be notified for theme application
 */
public interface ApplyThemeListener {

    /**
     * Called when the user confirms the theme from the apply dialog.
     */
    void applyTheme(Theme theme);

    /**
     * Called when the user picks "later" or cancels the apply dialog.
     */
    void postponeTheme(Theme theme);
}
