/*
 * Base RecyclerView holder for theme rows that looks up the container, thumbnail, name and
 * subtitle views once per inflated view. ThemesAdapter.bindViewHolder can then fill the name and
 * subtitle without knowing the row type.
 */
package com.orange.phone.themes.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;

abstract class ThemeViewHolder extends RecyclerView.ViewHolder {

    // Root layout
    final RelativeLayout globalContainer;

    // Theme thumbnail
    final ImageView thumbnail;

    // Theme name
    final TextView nameView;

    // Theme size/ending date
    final TextView subtitleView;

    ThemeViewHolder(ThemesAdapter adapter, View v) {
        super(v);
        globalContainer = (RelativeLayout) v.findViewById(R.id.themes_global_container);
        thumbnail = (ImageView) v.findViewById(R.id.themes_thumbnail);
        nameView = (TextView) v.findViewById(R.id.themes_name);
        subtitleView = (TextView) v.findViewById(R.id.theme_subtitle);
    }
}
