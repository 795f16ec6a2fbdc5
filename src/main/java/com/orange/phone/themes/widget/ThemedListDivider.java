/*
 * A divider view that resolves a background colour resource from the layout again through its own
 * context, then passes the attributes to ThemeUtils.applyBackground. Every constructor chains down
 * to the four-argument one and fills missing style arguments with -1.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.orange.phone.util.ThemeUtils;

public class ThemedListDivider extends View {

    public ThemedListDivider(Context context) {
        this(context, null);
    }

    /**
     * Public, so it can also be called later to reset the background from the same attributes.
     */
    public void replaceBackgroundColor(AttributeSet attrs) {
        if (attrs == null)
            return;
        // Only a resource reference is read, and it goes to getColor, so the attribute must name a
        // colour resource for this step to apply.
        int backgroundColor = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (backgroundColor != -1)
            setBackgroundColor(getContext().getColor(backgroundColor));
    }

    public ThemedListDivider(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ThemedListDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public ThemedListDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        replaceBackgroundColor(attrs);
        ThemeUtils.applyBackground(this, attrs);
    }
}
