/*
 * An image button that loads its src drawable again through its own context after inflation, then
 * lets ThemeUtils handle the layout background.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.orange.phone.util.ThemeUtils;

public class ThemedImageButton extends AppCompatImageButton {

    public ThemedImageButton(Context context) {
        super(context);
    }

    private void setThemedDrawable(AttributeSet attrs) {
        if (attrs == null)
            return;
        // Both the -1 default and 0 are skipped here, as in the image view.
        int drawableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
        if (drawableId != -1 && drawableId != 0) {
            // Context.getDrawable resolves the resource against the context's theme, and the
            // result replaces the drawable the superclass set from the same attribute.
            Drawable drawable = getContext().getDrawable(drawableId);
            setImageDrawable(drawable);
        }
    }

    public ThemedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThemedDrawable(attrs);
        ThemeUtils.applyBackground(this, attrs);
    }

    public ThemedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThemedDrawable(attrs);
        ThemeUtils.applyBackground(this, attrs);
    }
}
