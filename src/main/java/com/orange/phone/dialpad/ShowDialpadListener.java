/*
 * Starts showing the dialpad when its enter animation begins, working directly on fields of
 * DialpadActivity.
 */
package com.orange.phone.dialpad;

import android.view.View;
import android.view.animation.Animation;

/**
 * Slide-in of the dialpad: the keypad is shown as the animation starts and the button that
 * reopens it is hidden.
 */
class ShowDialpadListener implements Animation.AnimationListener {
    final DialpadActivity activity;

    ShowDialpadListener(DialpadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Made visible at the start, because otherwise the slide-in would run on a view that is
        // not drawn; the button that reopens the dialpad is hidden at the same moment.
        activity.dialpadContainer.setVisibility(View.VISIBLE);
        activity.dialpadFabController.setShown(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
