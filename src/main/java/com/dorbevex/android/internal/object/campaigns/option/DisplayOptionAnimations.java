/*
 * Turns an effect name and an "entry" or "exit" direction into an Android Animation. Slide names
 * map to TranslateAnimations measured against the parent, the two fade names map to the platform
 * fade_in or fade_out resources, and any other name gives a fade-in with zero duration.
 * DisplayOption calls createAnimation and then sets the duration itself.
 */
package com.dorbevex.android.internal.object.campaigns.option;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

class DisplayOptionAnimations {

    public static Animation createAnimation(String effect, Context context, String entryExit) {

        // Slides are tried first, and null means the effect is not a slide name.
        Animation animation = createSlideAnimation(effect, entryExit);
        if (animation != null) {
            return animation;
        }

        // Both fade names behave alike: "entry" gets a fade-in and anything else gets a fade-out,
        // so an exit with "fadein" still fades out.
        if ("fadein".toLowerCase().equalsIgnoreCase(effect)) {
            if ("entry".equalsIgnoreCase(entryExit)) {
                return createFadeIn(context);
            }
            return createFadeOut(context);

        }
        if ("fadeout".toLowerCase().equalsIgnoreCase(effect)) {
            if ("entry".equalsIgnoreCase(entryExit)) {
                return createFadeIn(context);
            }
            return createFadeOut(context);
        }


        // Unknown, empty or null effects end up here.
        return createInstantFadeIn(context);
    }

    /**
     * Horizontal translation relative to the parent
     * @param from start pointer
     * @param to to pointer
     * @return TranslateAnimation
     */
    private static Animation createHorizontalSlide(float from, float to) {
        return createTranslateAnimation(from, to, 0, 0);
    }

    /**
     * Vertical counterpart of createHorizontalSlide, moving only along Y.
     */
    private static Animation createVerticalSlide(float from, float to) {
        return createTranslateAnimation(0, 0, from, to);
    }

    private static Animation createInstantFadeIn(Context context) {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // DisplayOption sets a duration on every animation it gets from createAnimation, which
        // replaces this zero.
        animation.setDuration(0);
        return animation;
    }

    private static Animation createFadeOut(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }

    private static Animation createFadeIn(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    /**
     * Values are percentages of the parent size: 100 is a full parent width or height and 0 is the
     * resting place.
     */
    private static Animation createSlideAnimation(String effect, String entryExit) {
        if ("fromright".equalsIgnoreCase(effect)) {
            // Any entryExit other than "entry", null included, is treated as an exit.
            if ("entry".equalsIgnoreCase(entryExit)) {
                return createHorizontalSlide(100, 0);
            }
            return createHorizontalSlide(0, 100);
        } else if ("fromleft".equalsIgnoreCase(effect)) {

            if ("entry".equalsIgnoreCase(entryExit)) {
                return createHorizontalSlide(-100, 0);
            }
            return createHorizontalSlide(0, -100);

        } else if ("frombottom".equalsIgnoreCase(effect)) {
            if ("entry".equalsIgnoreCase(entryExit)) {
                return createVerticalSlide(100, 0);
            }
            return createVerticalSlide(0, -100);
        } else if ("fromtop".equalsIgnoreCase(effect)) {
            if ("entry".equalsIgnoreCase(entryExit)) {
                return createVerticalSlide(-100, 0);
            }
            return createVerticalSlide(0, -100);
        }
        return null;
    }

    private static Animation createTranslateAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue) {
        // Dividing by 100 turns the percentages into RELATIVE_TO_PARENT fractions, e.g. -100
        // becomes -1.0, one full parent size left of or above the resting place.
        return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXValue / 100f, Animation.RELATIVE_TO_PARENT, toXValue / 100f, Animation.RELATIVE_TO_PARENT, fromYValue / 100f, Animation.RELATIVE_TO_PARENT, toYValue / 100f);
    }


}
