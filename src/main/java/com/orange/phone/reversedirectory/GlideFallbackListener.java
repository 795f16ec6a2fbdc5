/*
 * Reports how the fallback image load started by BestUrlImageListener ended, forwarding success or
 * failure to that owner's optional callback. It returns false in both cases, so Glide still
 * updates the ImageView or applies its own error handling.
 */
package com.orange.phone.reversedirectory;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class GlideFallbackListener implements RequestListener {
    /**
     * Shared with the first-stage listener so both stages report to the same callback.
     */
    final BestUrlImageListener owner;

    GlideFallbackListener(BestUrlImageListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        String unused = ReverseDirectoryUtils.TAG;
        if (this.owner.callback != null) {
            this.owner.callback.onImageLoaded(false);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        String unused = ReverseDirectoryUtils.TAG;
        if (this.owner.callback != null) {
            this.owner.callback.onImageLoaded(true);
        }
        return false;
    }
}
