/*
 * Binds downloadable themes to RecyclerView rows. Each row gets a density-matched thumbnail, a
 * subtitle built from download size and expiry, a NEW badge and an expandable strip of preview
 * pictures. Tapping the row toggles the previews and the download button, and the choice is kept
 * in the Theme's preview-displayed flag so a rebind restores it. Tapping download hands off to the
 * ThemeActionListener and marks the Theme as downloading, so a recycled row shows progress again.
 * Pictures load through Glide with the shared RequestListener.
 */
package com.orange.phone.themes.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.orange.labs.dialler.R;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadableThemesAdapter extends ThemesAdapter {

    /**
     * The given themes are copied into the base class's list, so later changes to the caller's
     * list do not reach the adapter.
     */
    DownloadableThemesAdapter(Context context, List themes, ThemeActionListener handler, RequestListener requestOptions) {
        super(context, handler, requestOptions);
        this.themes.addAll(themes);
    }

    /**
     * High-density screens get the xxxhdpi preview URLs and others the mdpi ones; the row click
     * listener checks the result for null or empty before showing previews.
     */
    private ArrayList getPreviewPaths(Theme theme) {
        return ThemeUtils.isHighDensity(context) ? theme.getXxxhdpiPreviewPicturesUrlList() : theme.getMdpiPreviewPicturesUrlList();
    }

    @Override
    public void bindViewHolder(ThemeViewHolder holder, int position) {
        // The base call fills the name and subtitle; this override then sets the thumbnail,
        // buttons, badge and previews.
        super.bindViewHolder(holder, position);

        DownloadableViewHolder viewHolder = (DownloadableViewHolder) holder;
        final Theme theme = (Theme) themes.get(position);

        // Retrieve the theme's thumbnail
        String thumbnailPath = ThemeUtils.isHighDensity(context) ? theme.getXxxhdpiThumbnailUrl() : theme.getMdpiThumbnailUrl();
        // The placeholder drawable shows until Glide delivers the picture, and the shared listener
        // is told the outcome of each load.
        RequestBuilder requestBuilder = Glide.with(context).load(thumbnailPath);
        requestBuilder.listener(requestOptions);
        requestBuilder.apply(new RequestOptions().placeholder(R.drawable.ic_thumbnail_empty)).into(viewHolder.thumbnail);

        // Setup click actions for onclick delegation
        viewHolder.downloadButton.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind, so a recycled row never keeps a handler for an
        // earlier theme. The downloading flag is set on the Theme rather than the view, so the
        // progress state survives recycling and is restored further down.
        viewHolder.downloadButton.setOnClickListener(v -> {
            handler.onDownloadRequested(theme, viewHolder.progressBar, viewHolder.downloadButton);
            showDownloadProgress(viewHolder);
            theme.setDownloading(true);
        });

        viewHolder.globalContainer.setOnClickListener(createPreviewClickListener(viewHolder, theme));

        viewHolder.downloadButton.setContentDescription(context.getString(R.string.themes_downloadable_download_content_description, theme.getName()));

        // Checks if the theme is currently in the process of being downloaded
        // to set the download progress appropriately.
        if (theme.isDownloading()) {
            // A row rebound while its theme is downloading shows the progress bar again and passes
            // the freshly bound progress bar and button to the handler.
            showDownloadProgress(viewHolder);
            handler.onCancelRequested(theme, viewHolder.progressBar, viewHolder.downloadButton);
        } else {
            // This also hides the download button; it becomes visible again through showPreviews
            // or the row click listener.
            hideDownloadProgress(viewHolder);
        }

        // Display the "NEW" label if need be
        if (theme.isNew()) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }

        // Clearing here drops preview views left over from whatever theme this recycled row showed
        // before.
        viewHolder.previewsContainer.removeAllViews();
        // Example: a theme expanded earlier and then scrolled off screen comes back expanded,
        // because the flag lives on the Theme.
        if (theme.isPreviewDisplayed()) {
            showPreviews(viewHolder, getPreviewPaths(theme));
        } else {
            setPreviewsVisible(viewHolder, false);
            setDownloadButtonVisible(viewHolder, false);
        }

        viewHolder.globalContainer.setContentDescription(context.getString(R.string.themes_downloadable_content_description, theme.getName()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public DownloadableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemView = inflater.inflate(R.layout.themes_downloadable_list_item, parent, false);
        DownloadableViewHolder viewHolder = new DownloadableViewHolder(this, itemView);
        return viewHolder;
    }

    /**
     * Size is in bytes and shown in megabytes with one decimal, so 3,670,016 bytes / 1024 / 1024
     * gives 3.5. With a size, seasonal themes add the evolving label and other themes add the
     * expiry only when an end date exists. If the end date is set but formats to empty, the
     * subtitle stays empty. Without a size, only the seasonal label or the available-until text
     * remains. An empty result makes the base class hide the subtitle view.
     */
    @Override
    public String getSubtitle(Theme theme) {
        int size;
        if (ThemeUtils.isHighDensity(context)) {
            size = theme.getSizeXxxhdpi();
        } else {
            size = theme.getSizeMdpi();
        }

        String expiryDate = TimeFormatUtil.formatThemeExpiry(context, theme);
        String subtitleText = "";

        if (size > 0) {
            // String.format without a locale uses the default locale, so the decimal separator
            // follows the device language.
            String sizeStr = String.format("%.01f", size / 1024f / 1024f);
            String sizeText = context.getString(R.string.themes_size_display, sizeStr);

            if (theme.getType() == Theme.ThemeType.SEASONAL) {
                subtitleText = context.getString(R.string.two_strings_with_dash, sizeText, context.getString(R.string.themes_evolving));
            } else {
                if (TextUtils.isEmpty(theme.getEndDate())) {
                    subtitleText = sizeText;
                } else {
                    if (!TextUtils.isEmpty(expiryDate)) {
                        subtitleText = context.getString(R.string.two_strings_with_dash, sizeText, expiryDate);
                    }
                }
            }
        } else {
            if (theme.getType() == Theme.ThemeType.SEASONAL) {
                subtitleText = context.getString(R.string.themes_evolving);
            } else {
                if (!TextUtils.isEmpty(theme.getEndDate())) {
                    subtitleText = context.getString(R.string.themes_available_until_date, expiryDate);
                }
            }
        }

        return subtitleText;
    }

    private void setPreviewsVisible(DownloadableViewHolder viewHolder, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        viewHolder.previewsScrollView.setFocusable(false);
        viewHolder.previewsScrollView.setVisibility(visibility);
        viewHolder.previewsContainer.setVisibility(visibility);
    }

    /**
     * The listener captures this row's holder and theme. With no preview URLs it still marks
     * previews as displayed and shows only the download button, so the next tap collapses the row.
     */
    private View.OnClickListener createPreviewClickListener(final DownloadableViewHolder viewHolder, final Theme theme) {
        return v -> {
            ArrayList previewPaths = getPreviewPaths(theme);

            // Show the previews when they are not displayed yet, hide them otherwise
            if (!theme.isPreviewDisplayed()) {
                if (previewPaths != null && !previewPaths.isEmpty()) {
                    showPreviews(viewHolder, previewPaths);
                } else {
                    setDownloadButtonVisible(viewHolder, true);
                }
                theme.setPreviewDisplayed(true);
            } else {
                setPreviewsVisible(viewHolder, false);
                setDownloadButtonVisible(viewHolder, false);
                theme.setPreviewDisplayed(false);
            }
        };
    }

    private void setDownloadButtonVisible(DownloadableViewHolder viewHolder, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        viewHolder.downloadButton.setVisibility(visibility);
    }

    // Inflates as many views for previews as there are as well as loading
    // the corresponding pictures.
    private void showPreviews(DownloadableViewHolder viewHolder, ArrayList previewPaths) {
        View previewView;
        // Clearing first keeps repeated calls from stacking duplicate previews.
        viewHolder.previewsContainer.removeAllViews();
        if (!previewPaths.isEmpty()) {
            RequestBuilder requestBuilder;
            setPreviewsVisible(viewHolder, true);
            setDownloadButtonVisible(viewHolder, true);

            for (int i = 0; i < previewPaths.size(); i++) {
                // Each URL gets its own inflated item, added to the container and loaded by its
                // own Glide request, so three URLs give three children.
                previewView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.themes_list_item_preview, null);
                ImageView previewPicture = (ImageView) previewView.findViewById(R.id.themes_preview_picture);
                viewHolder.previewsContainer.addView(previewView);

                requestBuilder = Glide.with(context).load((String) previewPaths.get(i));
                requestBuilder.listener(requestOptions);
                requestBuilder.apply(((RequestOptions) new RequestOptions().fitCenter()).placeholder(R.drawable.ic_preview_empty)).into(previewPicture);
            }
        } else {
            setPreviewsVisible(viewHolder, false);
        }
    }

    // Hides the download progress bar and button.
    private void hideDownloadProgress(DownloadableViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.GONE);
        // Progress resets to zero so a reused row does not start from a previous download's value.
        viewHolder.progressBar.setProgress(0);
        viewHolder.downloadButton.setAlpha(1.0f);
        viewHolder.downloadButton.setEnabled(true);
        viewHolder.downloadButton.setVisibility(View.GONE);
    }

    // Shows the download progress bar and disables the download button.
    private void showDownloadProgress(DownloadableViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        // The button stays visible but is dimmed to 30% opacity and disabled, which blocks a
        // second download request while one is running.
        viewHolder.downloadButton.setAlpha(0.3f);
        viewHolder.downloadButton.setEnabled(false);
    }
}
