/*
 * Binds themes already on the device to RecyclerView rows. The default theme gets a bundled
 * thumbnail, and other themes load a density-matched one through Glide. For themes present on the
 * phone, the applied icon, the id of the name's parent and the content descriptions depend on
 * whether the theme's id equals the tint returned by SphereManager. The applied row reports its
 * name to the handler. Click actions for the remove button and the row are set only for themes
 * present on the phone.
 */
package com.orange.phone.themes.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.orange.labs.dialler.R;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.util.TimeFormatUtil;

import java.util.List;

public class LocalThemesAdapter extends ThemesAdapter {

    LocalThemesAdapter(Context context, List themes, ThemeActionListener handler, RequestListener requestOptions) {
        super(context, handler, requestOptions);
        this.themes.addAll(themes);
    }

    @Override
    public void bindViewHolder(ThemeViewHolder holder, int position) {
        super.bindViewHolder(holder, position);

        LocalThemeViewHolder viewHolder = (LocalThemeViewHolder) holder;
        final Theme theme = (Theme) themes.get(position);

        // Set the thumbnail
        if (theme.isDefaultTheme()) {
            // The default theme's thumbnail is a bundled drawable, so no picture request is made
            // for it.
            viewHolder.thumbnail.setImageDrawable(context.getApplicationContext().getDrawable(R.drawable.thumbnail_default));
        } else {
            // Retrieve the theme's thumbnail
            String thumbnailPath = ThemeUtils.isHighDensity(context) ? theme.getXxxhdpiThumbnailUrl() : theme.getMdpiThumbnailUrl();
            RequestBuilder requestBuilder = Glide.with(context).load(thumbnailPath);
            requestBuilder.listener(requestOptions);
            requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_thumbnail_empty)).into(viewHolder.thumbnail);
        }

        // When the theme is not present on the phone, this method leaves the applied icon, the
        // parent id, the remove button and the click listeners untouched.
        if (theme.isPresentOnPhone()) {
            viewHolder.appliedIcon.setVisibility(View.VISIBLE);

            // Example: a tint of 7 marks the theme with id 7 as applied, and its name goes to
            // onThemeIdSelected each time that row is bound.
            boolean isApplied = SphereManager.getInstance().getTint() == theme.getId();
            int id = R.id.local_theme_not_applied;

            if (isApplied) {
                id = R.id.local_theme_applied;
                viewHolder.appliedIcon.setImageDrawable(context.getDrawable(R.drawable.ic_select_selected));
                handler.onThemeIdSelected(theme.getName());
            } else {
                viewHolder.appliedIcon.setImageDrawable(context.getDrawable(R.drawable.ic_select_empty));
            }

            ((LinearLayout) viewHolder.nameView.getParent()).setId(id);

            if (theme.isDefaultTheme()) {
                // No delete button for the default theme
                viewHolder.removeButton.setVisibility(View.GONE);
                // Clearing the listener matters because holders are recycled; without it a
                // default-theme row could keep a remove action bound earlier for another theme.
                viewHolder.removeButton.setOnClickListener(null);
                viewHolder.globalContainer.setContentDescription(isApplied ?
                        context.getString(R.string.themes_default_selected_content_description, theme.getName()) :
                        context.getString(R.string.themes_default_unselected_content_description, theme.getName()));

            } else {
                viewHolder.removeButton.setVisibility(View.VISIBLE);
                viewHolder.removeButton.setOnClickListener(v -> {
                    handler.onThemeSelected(theme);
                });
                viewHolder.removeButton.setContentDescription(context.getString(R.string.themes_local_delete_content_description, theme.getName()));
                viewHolder.globalContainer.setContentDescription(isApplied ?
                        context.getString(R.string.themes_local_selected_content_description, theme.getName()) :
                        context.getString(R.string.themes_local_unselected_content_description, theme.getName()));
            }

            viewHolder.globalContainer.setOnClickListener(v -> {
                handler.onThemeDeleted(theme);
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public LocalThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemView = inflater.inflate(R.layout.themes_local_list_item, parent, false);
        LocalThemeViewHolder viewHolder = new LocalThemeViewHolder(this, itemView);
        return viewHolder;
    }

    /**
     * Seasonal themes read as evolving, and themes with an end date show the formatted expiry. All
     * others return empty, so the base class hides the subtitle. Unlike the downloadable adapter,
     * no size is shown.
     */
    @Override
    public String getSubtitle(Theme theme) {
        return theme.getType() == Theme.ThemeType.SEASONAL ?
                context.getString(R.string.themes_evolving) :
                !TextUtils.isEmpty(theme.getEndDate()) ?
                        TimeFormatUtil.formatThemeExpiry(context, theme) :
                        "";
    }
}
