package com.orange.phone.themes.dialog;

import com.orange.phone.themes.activity.Theme;

/**
 * Implements this interface in case you want to be notified for theme deletion
 */
public interface DeleteThemeListener {

    /**
     * Called only after the user confirms the deletion dialog.
     */
    void deleteTheme(Theme theme);
}
