/*
 * A Switch whose thumb, track and ripple take their colors from the theme's primary and track
 * colors rather than from its style.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.Switch;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.util.ThemeUtils;

public class ThemedSwitch extends Switch {
    public ThemedSwitch(Context context) {
        this(context, null);
    }
    public ThemedSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchStyle);
    }
    public ThemedSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int colorOn = getContext().getColor(ColorRes.primaryColor);
        int trackColor = getContext().getColor(ColorRes.trackColor);
        // A color state list uses the first row that matches. A disabled switch gets the primary
        // color, an enabled checked one also gets the primary color, and any other state gets
        // white.
        setThumbTintList(new ColorStateList(new int[][] { new int[] { -android.R.attr.state_enabled },
                new int[] { android.R.attr.state_checked }, new int[] { } },
                new int[] { colorOn, colorOn, Color.WHITE }));
        // Both rows hold the track color, so the track tint is the same in every state.
        setTrackTintList(new ColorStateList(new int[][] { new int[] { -android.R.attr.state_enabled },
                new int[] { } },
                new int[] { trackColor, trackColor}));
        setTrackTintMode(PorterDuff.Mode.SCREEN);
        Drawable bg = getBackground();
        // Only a ripple background is recolored with the primary color; any other background is
        // left as the style made it.
        if (bg instanceof RippleDrawable) {
            ((RippleDrawable) bg).setColor(ThemeUtils.createColorStateList(getContext(), ColorRes.primaryColor));
        }
    }
}
