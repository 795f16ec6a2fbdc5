/*
 * An image view that loads its src drawable again through its context. When the layout sets the
 * custom themedColor attribute to a colour resource, that colour is applied as a colour filter
 * over the image. ThemeUtils then handles the background attribute. Missing or literal attribute
 * values yield -1 and fail the > 0 tests, so they change nothing.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.orange.phone.util.ThemeUtils;

public class ThemedImageView extends AppCompatImageView {

    public ThemedImageView(Context context) {
        super(context);
    }

    private void setThemedDrawable(AttributeSet attrs) {
        if (attrs == null)
            return;
        Context context = getContext();
        if (context == null)
            return;
        int drawableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
        if (drawableId > 0) {
            Drawable drawable = context.getDrawable(drawableId);
            setImageDrawable(drawable);
        }
        // Checked independently of src, so the filter also tints a drawable the superclass set
        // without a resource reference.
        int themedColorId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "themedColor", -1);
        if (themedColorId > 0) {
            setColorFilter(context.getColor(themedColorId));
        }
    }

    public ThemedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThemedDrawable(attrs);
        ThemeUtils.applyBackground(this, attrs);
    }

    public ThemedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThemedDrawable(attrs);
        ThemeUtils.applyBackground(this, attrs);
    }
}
