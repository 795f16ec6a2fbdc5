/*
 * Waits for the step's root layout to finish a layout pass, then triggers the step animation
 * exactly once.
 */
package com.orange.phone.onboarding;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class OnGlobalLayoutStepListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final OnBoardingActivity activity;
    final ViewGroup group;
    final OnBoardingStep step;

    OnGlobalLayoutStepListener(OnBoardingActivity activity, ViewGroup group, OnBoardingStep step) {
        this.activity = activity;
        this.group = group;
        this.step = step;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first keeps later layout passes from restarting the animation.
        // animateStep reads view heights, which are only known after layout.
        group
            .getViewTreeObserver()
            .removeOnGlobalLayoutListener(this);

        activity.animateStep(step);
    }
}
