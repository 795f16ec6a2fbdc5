/*
 * Links the explanations fade-in to the line reveal: the circular reveal animator starts only
 * after the fade-in ends.
 */
package com.orange.phone.onboarding;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.orange.phone.animation.AnimationEndAdapter;

class LineRevealListener extends AnimationEndAdapter {

    final LinearLayout layout;
    final View view;
    final Animator animator;

    LineRevealListener(OnBoardingActivity activity,
                       LinearLayout layout,
                       View viewToReveal,
                       Animator animator) {
        this.layout = layout;
        this.view = viewToReveal;
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        // The container and the revealed view are made visible before the animator starts, because
        // a view that is not visible is not drawn and the reveal would not be seen.
        layout.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);

        animator.start();
    }
}
