/*
 * Equalises the heights of RatingActivity's two choice descriptions after their first layout,
 * using a counter kept on the activity.
 */
package com.orange.phone.settings.rating;

import android.view.View;

/**
 * Counts the first layout of each choice description; once both are laid out, both take the
 * taller one's height so that the two choices line up.
 */
class DescriptionLayoutChangeListener implements View.OnLayoutChangeListener {

    private final RatingActivity activity;

    DescriptionLayoutChangeListener(RatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first, so the height set below does not bring this listener back.
        v.removeOnLayoutChangeListener(this);
        activity.counter++;
        // The counter is shared through the activity, so it reaches 2 only after both descriptions
        // have fired; each fires once, since the listener is removed from it.
        if (activity.counter == 2) {
            // Example: heights of 96 and 144 pixels give both descriptions 144.
            int height = Math.max(activity.yesDescription.getHeight(), activity.noDescription.getHeight());
            activity.yesDescription.setHeight(height);
            activity.noDescription.setHeight(height);
        }
    }
}
