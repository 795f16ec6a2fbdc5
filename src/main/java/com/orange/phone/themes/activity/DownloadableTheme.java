/*
 * Theme for the download list, built from an existing Theme with false passed to the Theme
 * constructor.
 */
package com.orange.phone.themes.activity;

import java.io.Serializable;

class DownloadableTheme extends Theme implements Serializable {

    DownloadableTheme(Theme theme) {
        super(theme, false);
    }
}
