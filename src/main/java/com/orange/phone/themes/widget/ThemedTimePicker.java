/*
 * A time picker that paints the platform layout's header views with the theme's primary color and
 * applies the themed background. Only the constructor that takes attributes does this.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.util.ThemeUtils;

public class ThemedTimePicker extends TimePicker {
    public ThemedTimePicker(Context context) {
        super(context);
    }

    public ThemedTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v;
        // getIdentifier finds the platform id by name at run time. The null check covers layouts
        // that contain no such view.
        v = findViewById(android.content.res.Resources.getSystem().getIdentifier("time_header", "id", "android"));
        if (v != null) {
            v.setBackgroundColor(getContext().getColor(ColorRes.primaryColor));
        }
        v = findViewById(android.content.res.Resources.getSystem().getIdentifier("input_header", "id", "android"));
        if (v != null) {
            v.setBackgroundColor(getContext().getColor(ColorRes.primaryColor));
        }
        ThemeUtils.applyBackground(this, attrs);
    }
}
