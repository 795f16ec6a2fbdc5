/*
 * Holds the download-specific views of a downloadable theme row, looked up once by id after the
 * base holder resolves the shared views. DownloadableThemesAdapter toggles their visibility and
 * state during binding.
 */
package com.orange.phone.themes.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.orange.labs.dialler.R;

class DownloadableViewHolder extends ThemeViewHolder {

    // Download button
    final ImageButton downloadButton;

    // New themes badge
    final ImageView newBadge;

    // Download progress bar
    final ProgressBar progressBar;

    /**
     * Receives one inflated child per preview URL and is cleared on every bind and every
     * showPreviews call.
     */
    final LinearLayout previewsContainer;

    final HorizontalScrollView previewsScrollView;

    DownloadableViewHolder(DownloadableThemesAdapter adapter, View v) {
        super(adapter, v);
        downloadButton = (ImageButton) v.findViewById(R.id.themes_download_button);
        newBadge = (ImageView) v.findViewById(R.id.themes_downloadable_new);
        progressBar = (ProgressBar) v.findViewById(R.id.themes_download_progressBar);
        previewsContainer = (LinearLayout) v.findViewById(R.id.themes_previews_container);
        previewsScrollView = (HorizontalScrollView) v.findViewById(R.id.themes_previews_scrollview);
    }
}
