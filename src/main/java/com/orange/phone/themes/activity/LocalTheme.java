/*
 * Theme for the installed list, built from an existing Theme with true passed to the Theme
 * constructor.
 */
package com.orange.phone.themes.activity;

import java.io.Serializable;

class LocalTheme extends Theme implements Serializable {

    LocalTheme(Theme theme) {
        super(theme, true);
    }

}
