/*
 * Shared base for the theme lists. It holds the Theme list, the action handler, the Glide request
 * listener and the context, and fills each row's name and subtitle before subclasses bind their
 * own views. Subclasses supply getSubtitle, and an empty subtitle hides its view. addTheme keeps
 * the list sorted by Theme's natural order.
 */
package com.orange.phone.themes.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestListener;
import com.orange.labs.dialler.R;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ThemesAdapter extends RecyclerView.Adapter {

    // List of themes currently loaded in the adapter
    ArrayList themes;

    // Theme handler
    final ThemeActionListener handler;

    // Applied to every picture request of the adapter
    final RequestListener requestOptions;

    // Context used for resources and inflation
    final Context context;

    ThemesAdapter(Context context, ThemeActionListener handler, RequestListener requestOptions) {
        this.context = context;
        this.handler = handler;
        this.requestOptions = requestOptions;
        themes = new ArrayList();
    }

    public void bindViewHolder(ThemeViewHolder holder, int position) {
        final Theme theme = (Theme) themes.get(position);

        // Set the appropriate theme name and type
        switch (theme.getType()) {
            case SEASONAL:
                holder.nameView.setText(context.getString(R.string.two_strings_with_dash, context.getString(R.string.themes_type_seasonal), theme.getName()));
                break;
            case EVENT:
                holder.nameView.setText(context.getString(R.string.two_strings_with_dash, context.getString(R.string.themes_type_event), theme.getName()));
                break;
            default:
                holder.nameView.setText(theme.getName());
                break;
        }

        String subtitle = getSubtitle(theme);

        if (!TextUtils.isEmpty(subtitle)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitle);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * Removes the first element equal to the theme. No notify call is made here, so refreshing the
     * view is left to the caller.
     */
    void removeTheme(Theme theme) {
        themes.remove(theme);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change what the adapter
     * displays.
     */
    ArrayList getThemes() {
        return themes;
    }

    public boolean isEmpty() {
        return themes.isEmpty();
    }

    /**
     * Themes equal to one already present are ignored. Each insertion re-sorts the whole list, so
     * positions of existing items can shift.
     */
    void addTheme(Theme theme) {
        if (!themes.contains(theme)) {
            themes.add(theme);
            Collections.sort(themes);
        }
    }

    public abstract String getSubtitle(Theme theme);
}
