/*
 * A radio button tinted like the themed check box. Its button uses a checked-state colour list
 * built from the primary and secondary colours, and a ripple background takes the primary colour.
 * Text colour and background attributes are then reapplied through ThemeUtils. All constructors
 * end in the three-argument one, which defaults to the platform radio button style.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.util.ThemeUtils;

public class ThemedRadioButton extends AppCompatRadioButton {

    public ThemedRadioButton(Context context) {
        this(context, null);
    }

    private void setColors(int colorId, int checkedColorId) {
        setButtonTintList(ThemeUtils.createCheckedColorStateList(getContext(), colorId, checkedColorId));
        Drawable background = getBackground();
        // Backgrounds other than ripples keep their own colours.
        if (background instanceof RippleDrawable) {
            RippleDrawable rippleDrawable = (RippleDrawable) background;
            rippleDrawable.setColor(ThemeUtils.createColorStateList(getContext(), colorId));
        }
    }

    public ThemedRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public ThemedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColors(ThemeColors.primary, ThemeColors.secondary);
        ThemeUtils.applyTextColor(this, attrs);
        ThemeUtils.applyBackground(this, attrs);
    }
}
