/*
 * Passes Glide image loads for theme rows through unchanged: both callbacks return false, which
 * lets Glide hand the drawable or the failure on to the target as it would with no listener.
 */
package com.orange.phone.themes.activity;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ThemeImageRequestListener implements RequestListener<Drawable> {

    /**
     * The adapter argument is accepted but not stored, so the listener holds no reference to it.
     */
    ThemeImageRequestListener(ThemesRecyclerAdapter adapter) {}

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        String tag = ThemesRecyclerAdapter.TAG;
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
