/*
 * Starts the looping circle animation once the reveal animator finishes, so the circle begins only
 * after the line has been fully revealed.
 */
package com.orange.phone.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CircleAnimatorListener extends AnimatorListenerAdapter {

    final OnBoardingAnimatedCircle circle;

    CircleAnimatorListener(OnBoardingActivity activity,
                           OnBoardingAnimatedCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        circle.animateCircle();
    }
}
