/*
 * Keeps two view animations replaying in a loop. When the first animation starts, the second
 * starts on the next view. When the first ends, both get the start offset and the first is
 * restarted on its view, which fires this listener again.
 */
package com.orange.phone.onboarding;

import android.view.View;
import android.view.animation.Animation;

import com.orange.phone.animation.AnimationEndAdapter;

class AnimationChainListener extends AnimationEndAdapter {

    final Animation animation;
    final int offset;
    final Animation nextAnimation;
    final View view;
    final View nextView;

    AnimationChainListener(OnBoardingAnimatedCircle circle,
                                  Animation firstAnimation,
                                  int offset,
                                  Animation nextAnimation,
                                  View view,
                                  View nextView) {

        this.animation = firstAnimation;
        this.offset = offset;
        this.nextAnimation = nextAnimation;
        this.view = view;
        this.nextView = nextView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        // Both offsets are set before the restart, so each replay waits offset milliseconds, which
        // is 800 when set up through CircleChainListener.
        this.animation.setStartOffset(offset);
        this.nextAnimation.setStartOffset(offset);
        view.startAnimation(this.animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
        nextView.startAnimation(this.nextAnimation);
    }
}
