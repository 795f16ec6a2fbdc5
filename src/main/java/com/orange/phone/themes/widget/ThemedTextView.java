/*
 * A text view that, when built with layout attributes, applies themed text color and background.
 * It also reloads its start and end compound drawables as explicit left and right ones, chosen by
 * the app's layout direction. Setting a text appearance applies that appearance's text color
 * again, or the theme's text color if it has none.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.ThemeUtils;

public class ThemedTextView extends AppCompatTextView {
    public ThemedTextView(Context context) {
        // When the view is built without attributes, it gets no theming at all.
        super(context);
    }
    public ThemedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeUtils.applyTextColor(this, attrs);
        ThemeUtils.applyBackground(this, attrs);
        setThemedDrawables(attrs);
    }
    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeUtils.applyTextColor(this, attrs);
        ThemeUtils.applyBackground(this, attrs);
        setThemedDrawables(attrs);
    }

    private void setThemedDrawables(AttributeSet attrs) {
        // Without attributes there is nothing to read, and the current compound drawables are left
        // untouched.
        if (attrs != null) {
            Drawable left = null;
            Drawable right = null;
            final boolean isRtl = ActivityHelper.isRtlLayout();
            final int startDrawableId =  attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                    "drawableStart", -1);
            // Only resource ids above zero are loaded; the -1 default marks a missing attribute.
            // For example, in a right-to-left layout drawableStart is placed on the right and
            // drawableEnd on the left.
            if (startDrawableId > 0) {
                if (isRtl) {
                    right = getContext().getDrawable(startDrawableId);
                } else {
                    left = getContext().getDrawable(startDrawableId);
                }
            }
            final int endDrawableId =  attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                    "drawableEnd", -1);
            if (endDrawableId > 0) {
                if (isRtl) {
                    left = getContext().getDrawable(endDrawableId);
                } else {
                    right = getContext().getDrawable(endDrawableId);
                }
            }
            // All four compound drawables are replaced, so any top or bottom drawable is cleared.
            setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
        }
    }

    @Override
    public void setTextAppearance(int resId) {
        super.setTextAppearance(resId);
        TypedArray a;
        a = getContext().obtainStyledAttributes(resId,
                new int[] {android.R.attr.textColor});
        // getResourceId returns -1 when the appearance's textColor is missing or is not a resource
        // reference. In that case the theme's text color is used.
        int index = a.getResourceId(0, -1);
        if (index != -1) {
            setTextColor(getContext().getColor(index));
        } else {
            setTextColor(getContext().getColor(ColorRes.textColor));
        }
        a.recycle();
    }
}
