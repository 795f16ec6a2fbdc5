/*
 * Handles the result of loading the preferred contact image with Glide. When that load fails and a
 * fallback url exists, it starts a second circle-cropped load of the fallback into the same
 * ImageView. Otherwise it reports success or failure through the optional ImageLoadCallback. The
 * url pair comes from ReverseDirectoryUtils.getImageUrls, with first the url already tried and
 * second the fallback. The fallback load is given a GlideFallbackListener that reads this object's
 * callback, so the caller hears how the second attempt ended.
 */
package com.orange.phone.reversedirectory;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class BestUrlImageListener implements RequestListener {
    final Context context;
    final ImageLoadCallback callback;
    final ImageView imageView;
    final Pair urlPair;

    BestUrlImageListener(Pair urlPair2, Context context2, ImageLoadCallback callback2, ImageView view) {
        this.urlPair = urlPair2;
        this.context = context2;
        this.callback = callback2;
        this.imageView = view;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // The pair's second entry can be null, for example on a high-density screen with no medium
        // url, and then no retry happens.
        String fallbackUrl = (String) this.urlPair.second;
        String unused = ReverseDirectoryUtils.TAG;
        String message = "Failed to load best url, try fallback " + fallbackUrl;
        if (!TextUtils.isEmpty(fallbackUrl)) {
            RequestManager requestManager = Glide.with(this.context);
            // Attached to the fallback request only, so later requests from that manager are not
            // affected.
            ((RequestBuilder) requestManager.load(fallbackUrl).circleCrop()).listener(new GlideFallbackListener(this)).into(this.imageView);
        } else {
            String unused2 = ReverseDirectoryUtils.TAG;
            if (this.callback != null) {
                this.callback.onImageLoaded(false);
            }
        }
        // Returning false lets Glide go on with its default failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        String unused = ReverseDirectoryUtils.TAG;
        if (this.callback != null) {
            this.callback.onImageLoaded(true);
        }
        // Returning false leaves Glide to put the loaded resource into the ImageView as usual.
        return false;
    }
}
