/*
 * A linkified text view that settles its text colour from theme resources after inflation, then
 * its hint colour and background through ThemeUtils. The first source that applies wins: a
 * textColor resource reference on the view, then the textColor resource in the view's style. If
 * the style has none, the theme's default text colour is used. Without a style, the default is
 * used only when the view sets neither textColor nor textAppearance.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.widget.LinkifiedTextView;

public class ThemedLinkifiedTextView extends LinkifiedTextView {

    public ThemedLinkifiedTextView(Context context) {
        super(context);
    }

    private void setThemedTextColor(AttributeSet attrs) {

        if (attrs == null)
            return;

        int textColorId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", -1);
        if (textColorId != -1) {
            setTextColor(getContext().getColor(textColorId));
        } else {
            int styleId = attrs.getStyleAttribute();
            // getStyleAttribute returns 0, not -1, when no style is set; an unstyled view keeps
            // its own literal colour or text appearance, else gets defaultText.
            if (styleId != 0) {
                TypedArray appearance = getContext().obtainStyledAttributes(styleId, new int[]{android.R.attr.textColor});
                // Yields -1 when the style has no textColor resource, and in that case the default
                // text colour below is used.
                textColorId = appearance.getResourceId(0, -1);
                if (textColorId != -1) {
                    setTextColor(getContext().getColor(textColorId));
                } else {
                    setTextColor(getContext().getColor(ThemeColors.defaultText));
                }
                appearance.recycle();
            } else if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null
                    && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textAppearance") == null) {
                setTextColor(getContext().getColor(ThemeColors.defaultText));
            }
        }
        // Runs whenever attrs is non-null, after the text colour has been settled.
        ThemeUtils.applyHintColor(this, attrs);
    }

    public ThemedLinkifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThemedTextColor(attrs);
        ThemeUtils.applyBackground(this, attrs);
    }

    public ThemedLinkifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThemedTextColor(attrs);
        ThemeUtils.applyBackground(this, attrs);
    }
}
