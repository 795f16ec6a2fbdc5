/*
 * After the circle's first view finishes its one-off 400 ms intro animation, hands both views to
 * animatePairWithDelay with an 800 ms delay. This begins the endless paired loop driven by
 * AnimationChainListener.
 */
package com.orange.phone.onboarding;

import android.view.View;
import android.view.animation.Animation;

import com.orange.phone.animation.AnimationEndAdapter;

class CircleChainListener extends AnimationEndAdapter {

    final OnBoardingAnimatedCircle circle;
    final View view;
    final View nextView;

    CircleChainListener(OnBoardingAnimatedCircle circle,
                        View firstView,
                        View nextView) {

        this.circle = circle;
        this.view = firstView;
        this.nextView = nextView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        circle.animatePairWithDelay(view, nextView, 800);
    }
}
