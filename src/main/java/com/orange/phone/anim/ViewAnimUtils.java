/*
 * Static helpers that put a view in its start state (scale 0 or alpha 0, made visible) and then
 * run its ViewPropertyAnimator to full size or full opacity. Each call cancels the animator first,
 * so starting one animation stops any other still running on that view. Negative durations map to
 * the platform's short animation time.
 */
package com.orange.phone.anim;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scale and fade animations of a view through its ViewPropertyAnimator, so that a later
 * cancelAnimations() stops whichever of them is running.
 */
public final class ViewAnimUtils {

    /** A duration below 0 stands for the platform's short animation time. */
    private static int resolveDuration(View view, int duration) {
        // e.g. -1 gives config_shortAnimTime, while 0 makes the change instant.
        return duration < 0
                ? view.getResources().getInteger(android.R.integer.config_shortAnimTime)
                : duration;
    }

    private static Interpolator fastOutSlowIn(View view) {
        return (Interpolator) AnimationUtils.loadInterpolator(view.getContext(),
                android.R.interpolator.fast_out_slow_in);
    }

    public static void animateScale(View view, int duration) {
        animateScaleDelayed(view, duration, 0);
    }

    /** Grows the view from nothing to its full size, starting after startDelay ms. */
    public static void animateScaleDelayed(View view, int duration, int startDelay) {
        // The start values are set before the view becomes VISIBLE, so it never shows at full size
        // for a frame.
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        view.setVisibility(View.VISIBLE);
        view.animate().cancel();
        // The animator keeps its listener, delay and interpolator between runs. That is why the
        // listener is cleared here and the delay is always set, even to 0.
        view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(fastOutSlowIn(view))
                .setDuration(resolveDuration(view, duration))
                .setStartDelay(startDelay)
                .setListener(null)
                .start();
    }

    public static void animateFade(View view, int duration, Animator.AnimatorListener listener) {
        animateFadeDelayed(view, duration, 0, listener);
    }

    /** Fades the view in from transparent, starting after startDelay ms. */
    public static void animateFadeDelayed(View view, int duration, int startDelay,
            Animator.AnimatorListener listener) {
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        view.animate().cancel();
        // No interpolator is set, so the fade uses whichever one the view's animator last had.
        view.animate()
                .alpha(1.0f)
                .setDuration(resolveDuration(view, duration))
                .setStartDelay(startDelay)
                .setListener(listener)
                .start();
    }

    public static void fadeIn(View view, int duration) {
        animateFadeDelayed(view, duration, 0, null);
    }

    public static void cancelAnimations(View view) {
        view.animate().cancel();
    }
}
