/*
 * Waits for the first global layout of a view group, then hands the view and circle to the
 * activity's revealStep, so the reveal runs once view sizes are known.
 */
package com.orange.phone.onboarding;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class OnboardingCircleLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final SingleOnboardingStepActivity activity;
    final ViewGroup group;
    final View view;
    final OnBoardingAnimatedCircle circle;

    OnboardingCircleLayoutListener(SingleOnboardingStepActivity activity, ViewGroup group, View view, OnBoardingAnimatedCircle circle) {
        this.activity = activity;
        this.group = group;
        this.view = view;
        this.circle = circle;
    }
    
    @Override
    public void onGlobalLayout() {
        // Unregistering first keeps revealStep to a single call, because global layout fires again
        // on every later layout pass.
        group.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.revealStep(view, circle);
    }
}
