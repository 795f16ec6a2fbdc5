/*
 * Callbacks from the theme list rows: download or cancel with the row's progress and cancel views,
 * delete, and select by theme or id.
 */
package com.orange.phone.themes.activity;

import android.widget.ImageButton;
import android.widget.ProgressBar;

public interface ThemeActionListener {

    void onDownloadRequested(Theme theme, ProgressBar progressBar, ImageButton cancelButton);

    void onCancelRequested(Theme theme, ProgressBar progressBar, ImageButton cancelButton);

    void onThemeDeleted(Theme theme);

    void onThemeSelected(Theme theme);

    void onThemeIdSelected(String themeId);
}
