/*
 * When the observed animation ends, calls animateCircle on the circle passed to the constructor,
 * so the circle's next animation starts right after the previous one finishes.
 */
package com.orange.phone.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class OnboardingCircleAnimatorListener 
    extends AnimatorListenerAdapter {

    final OnBoardingAnimatedCircle circle;

    OnboardingCircleAnimatorListener(SingleOnboardingStepActivity activity, OnBoardingAnimatedCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        circle.animateCircle();
    }
}
