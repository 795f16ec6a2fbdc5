package com.orange.phone.themes.dialog;

import com.orange.phone.themes.activity.Theme;

import java.util.ArrayList;

/**
 * Implements this interface in case you want to be notified for theme application with spheres
 */
public interface ApplyThemeWithSpheresListener {

    /**
     * Called with the theme and the sphere ids given to the dialog when the user confirms.
     */
    void applyThemeWithSpheres(Theme theme, ArrayList sphereIds);

    /**
     * Called with the same ids when the user postpones or cancels.
     */
    void postponeThemeWithSpheres(Theme theme, ArrayList sphereIds);
}
