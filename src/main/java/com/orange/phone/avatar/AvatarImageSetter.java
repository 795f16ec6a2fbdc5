/*
 * Resets an image view to the shared placeholder avatar from the sphere setup.
 */
package com.orange.phone.avatar;

import android.widget.ImageView;

class AvatarImageSetter {
    void setDefaultAvatar(ImageView imageView) {
        imageView.setImageDrawable(SphereSetup.getInstance(imageView.getContext()).getPlaceholderDrawable(imageView.getContext()));
    }
}
