/*
 * Gives Animation.AnimationListener empty start, end and repeat callbacks, so a subclass overrides
 * only the callback it needs and inherits no-ops for the rest.
 */
package com.orange.phone.animation;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing, so that subclasses only override the end (or
 * the start) of the animation they follow.
 */
public class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
