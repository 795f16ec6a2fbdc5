/*
 * A progress bar tinted from theme colours: the primary colour for the progress, secondary
 * progress and indeterminate drawables, and a separate colour for the progress background.
 * ThemeUtils.applyBackground then handles the layout's background attribute.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.util.ThemeUtils;

public class ThemedProgressBar extends ProgressBar {

    public ThemedProgressBar(Context context) {
        this(context, null);
    }

    private void setColors(int id, int backgroundColor) {
        // One colour state list is shared by the three tint calls, so primary progress, secondary
        // progress and the indeterminate spinner all show the same colour.
        ColorStateList colorStateList = ThemeUtils.createColorStateList(getContext(), id);
        setProgressTintList(colorStateList);
        setSecondaryProgressTintList(colorStateList);
        setIndeterminateTintList(colorStateList);
        setProgressBackgroundTintList(ThemeUtils.createColorStateList(getContext(), backgroundColor));
    }

    public ThemedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public ThemedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColors(ThemeColors.primary, ThemeColors.progressBackground);
        ThemeUtils.applyBackground(this, attrs);
    }
}
