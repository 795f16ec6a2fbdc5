/*
 * Animator update listener that applies each animated Integer value as the view's layout height,
 * so a ValueAnimator can grow or shrink the view frame by frame.
 */
package com.orange.essentials.otb.ui.utils;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final View view;

    HeightAnimatorListener(ViewHelper viewHelper, View view) {
        this.view = view;
    }

    @Override
    @TargetApi(11)
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = value;
        // Setting the params again requests a new layout.
        view.setLayoutParams(params);
    }
}
