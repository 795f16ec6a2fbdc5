/*
 * Builds ColorStateList objects from a color resource: one that varies by view state and one that
 * is always the same color.
 */
package com.orange.phone.util;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.annotation.ColorRes;

public class ColorUtil {

    /**
     * Returns a ColorStateList with the provided color and its alpha variant
     */
    public static ColorStateList createTextColorList(Context context, @ColorRes int colorRes){

        int color = context.getColor(colorRes);
        // Every state except plain enabled uses this variant, made by ColorUtils.withAlpha with a
        // factor of 0.4f.
        int alphaColor = ColorUtils.withAlpha(color, 0.4f);

        // ColorStateList picks the first spec that matches, so order matters. An enabled view that
        // is pressed matches state_pressed first and gets alphaColor. An enabled, selected view
        // matches state_enabled before state_selected and gets the full color. A disabled view
        // falls to the empty spec.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_activated},
                        new int[]{android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[] {
                        alphaColor,  // state_focused
                        alphaColor,  // state_pressed
                        alphaColor,  // state_activated
                        color,      // state_enabled
                        alphaColor,  // state_selected
                        alphaColor   // default
                }
        );
    }

    public static ColorStateList createSolidColorList(Context context, @ColorRes int colorRes){

        int color = context.getColor(colorRes);

        return new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[] {
                        color,  // default
                }
        );
    }

}
