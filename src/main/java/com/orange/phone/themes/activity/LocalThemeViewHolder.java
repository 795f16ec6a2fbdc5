package com.orange.phone.themes.activity;

import android.view.View;
import android.widget.ImageView;

import com.orange.labs.dialler.R;

/**
 * Row holder for a theme already on the phone, adding the remove button and applied indicator.
 */
class LocalThemeViewHolder extends ThemeViewHolder {

    // Remove button
    final ImageView removeButton;

    // Icon indicating whether or not the theme is applied
    final ImageView appliedIcon;

    LocalThemeViewHolder(LocalThemesAdapter adapter, View v) {
        super(adapter, v);
        removeButton = (ImageView) v.findViewById(R.id.themes_local_remove);
        appliedIcon = (ImageView) v.findViewById(R.id.themes_local_applied);
    }
}
