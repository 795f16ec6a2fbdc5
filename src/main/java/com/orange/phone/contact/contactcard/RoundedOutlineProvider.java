package com.orange.phone.contact.contactcard;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds only the top corners of the avatar with a radius of 15.
 */
class RoundedOutlineProvider extends ViewOutlineProvider {
    final ContactCardActivity activity;

    RoundedOutlineProvider(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int cornerRadius = 15;

        int left = 0;
        int top = 0;
        int right = activity.avatarView.getWidth();

        /*
         * The bottom is extended by the corner radius so that only
         * the top corners appear rounded.
         */
        int bottom = (int) (activity.avatarView.getHeight() + cornerRadius);
        outline.setRoundRect(left, top, right, bottom, cornerRadius);
    }
}
