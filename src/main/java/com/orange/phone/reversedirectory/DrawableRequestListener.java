/*
 * Glide listener used by ReverseDirectoryUtils.loadImage. Both callbacks return false, so Glide
 * always goes on to update the target itself. Successful loads are routed through handleDrawable
 * after a cast to Drawable.
 */
package com.orange.phone.reversedirectory;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class DrawableRequestListener implements RequestListener {
    DrawableRequestListener() {
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        String unused = ReverseDirectoryUtils.TAG;
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The cast relies on a drawable request; Glide.with(context).load(url) in loadImage builds
        // one.
        return handleDrawable((Drawable) resource, model, target, dataSource, isFirstResource);
    }

    /**
     * Hook for successful loads; returning true here would stop Glide from setting the drawable on
     * the target.
     */
    public boolean handleDrawable(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
