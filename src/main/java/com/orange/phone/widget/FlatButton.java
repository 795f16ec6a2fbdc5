package com.orange.phone.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.orange.phone.util.ColorUtils;

/**
 * Text button with a ripple background. A resource text colour is dimmed to 30% alpha for the
 * disabled state.
 */
public class FlatButton extends AppCompatTextView {
    public FlatButton(Context context) {
        this(context, null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int normalColor;
        int disabledColor;
        setClickable(true);
        // Expects a resource reference such as "@2131099648". The leading '@' is cut off before
        // parsing. A literal "#rrggbb" fails to parse and is skipped. attrs is null when the view
        // is created from code, and then no text colour is read.
        String color = attrs != null ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") : null;
        if (!TextUtils.isEmpty(color)) {
            try {
                normalColor = context.getColor(Integer.parseInt(color.substring(1)));
                disabledColor = ColorUtils.withAlpha(normalColor, 0.3f);
                // Six colours match the six state sets of RippleDrawableBuilder. Only the last one
                // is the disabled colour, so the order must stay aligned with those state sets.
                setTextColor(new ColorStateList(RippleDrawableBuilder.stateSets, new int[]{normalColor, normalColor, normalColor, normalColor, normalColor, disabledColor}));
            } catch (NumberFormatException e) {
            }
        }
        setBackgroundDrawable(new RippleDrawableBuilder(context, attrs, defStyle).buildRipple());
    }
}
