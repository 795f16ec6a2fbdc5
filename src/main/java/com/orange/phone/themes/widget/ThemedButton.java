/*
 * A button that recolours itself from theme colour resources after inflation. Its text colour
 * comes from a textColor resource in the layout, or is left to a style that sets one, or else
 * falls back to the primary colour. A ripple background's layer with id ThemeIds.buttonBackground
 * is tinted primary. Then ThemeUtils.applyBackground processes the layout's background attribute.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.res.ThemeIds;
import com.orange.phone.util.ThemeUtils;

public class ThemedButton extends AppCompatButton {

    public ThemedButton(Context context) {
        super(context);
    }

    /**
     * Only ripple backgrounds are handled. mutate keeps the tint on this button's copy of the
     * layer instead of a drawable shared with other views, and the layer is set back so the ripple
     * uses it.
     */
    private void setColor(int id) {
        Drawable background = getBackground();
        if (background != null && background instanceof RippleDrawable) {
            RippleDrawable rippleDrawable = (RippleDrawable) background;
            Drawable rippleItem = rippleDrawable.findDrawableByLayerId(ThemeIds.buttonBackground);
            if (rippleItem != null) {
                rippleItem.mutate().setTint(getContext().getColor(id));
                rippleDrawable.setDrawableByLayerId(ThemeIds.buttonBackground, rippleItem);
            }
        }
    }

    private void setThemedTextColor(AttributeSet attrs) {

        if (attrs == null)
            return;

        // A textColor given as a resource reference is resolved again through the context. A
        // literal colour or a missing attribute yields -1 and goes on to the style check.
        int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", -1);
        if (resId != -1) {
            setTextColor(getContext().getColor(resId));
        } else {
            // Stays empty when there is no style or the style sets no textColor, and only that
            // case gets the primary colour; a style that does set one is left to the superclass.
            String str = "";
            int styleId = attrs.getStyleAttribute();
            if (styleId != 0) {
                TypedArray appearance = getContext().obtainStyledAttributes(styleId, new int[]{android.R.attr.textColor});
                str = appearance.getString(0);
                appearance.recycle();
            }
            if (TextUtils.isEmpty(str))
                setTextColor(getContext().getColor(ThemeColors.primary));
        }
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThemedTextColor(attrs);
        setColor(ThemeColors.primary);
        ThemeUtils.applyBackground(this, attrs);
    }

    public ThemedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThemedTextColor(attrs);
        setColor(ThemeColors.primary);
        ThemeUtils.applyBackground(this, attrs);
    }
}
