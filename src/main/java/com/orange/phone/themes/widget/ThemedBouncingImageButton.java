/*
 * A bouncing image button that takes its animated picture from a custom layout attribute and loads
 * it through the view's own context.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.orange.phone.widget.BouncingImageButton;

public class ThemedBouncingImageButton extends BouncingImageButton {

    public ThemedBouncingImageButton(Context context) {
        super(context);
    }

    private void setThemedDrawable(AttributeSet attrs) {
        if (attrs == null)
            return;
        // Read from the app's own attribute namespace. Both the -1 default and a 0 resource id
        // fail the > 0 test, so the inherited picture stays when the attribute is missing.
        int drawableId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "bouncingDrawableId", -1);
        if (drawableId > 0) {
            Drawable pictureDrawable = getContext().getDrawable(drawableId);
            setAnimatedPictureDrawable(pictureDrawable);
        }
    }

    public ThemedBouncingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThemedDrawable(attrs);
    }

    public ThemedBouncingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThemedDrawable(attrs);
    }
}
