/*
 * A check box tinted from theme colours. The box uses a checked-state colour list built from the
 * primary and secondary colours, and a ripple background takes the primary colour. A textColor
 * resource reference in the layout is resolved again through the context, then ThemeUtils handles
 * the background attribute. All constructors end in the three-argument one, which defaults to the
 * platform check box style.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.util.ThemeUtils;

public class ThemedCheckBox extends AppCompatCheckBox {

    public ThemedCheckBox(Context context) {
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

    private void setThemedTextColor(AttributeSet attrs) {

        if (attrs == null)
            return;

        // Only a resource reference is honoured; a literal colour returns -1 and keeps what the
        // superclass applied.
        int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", -1);
        if (resId != -1) {
            setTextColor(getContext().getColor(resId));
        }
    }

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public ThemedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColors(ThemeColors.primary, ThemeColors.secondary);
        setThemedTextColor(attrs);
        ThemeUtils.applyBackground(this, attrs);
    }
}
