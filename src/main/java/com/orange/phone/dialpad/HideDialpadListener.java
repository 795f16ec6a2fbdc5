/*
 * Finishes hiding the dialpad when its exit animation ends, working directly on fields of
 * DialpadActivity.
 */
package com.orange.phone.dialpad;

import android.view.View;
import android.view.animation.Animation;

/**
 * Slide-out of the dialpad: once it has left the screen the keypad is gone and the button that
 * opens it again shows.
 */
class HideDialpadListener implements Animation.AnimationListener {
    final DialpadActivity activity;

    HideDialpadListener(DialpadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the keypad also gives up its layout space. This is done
        // at the end so the slide stays visible while it runs.
        activity.dialpadContainer.setVisibility(View.GONE);
        activity.dialpadFabController.showAnimated(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
