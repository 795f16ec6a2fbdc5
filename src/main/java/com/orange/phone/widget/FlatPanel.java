/*
 * A clickable RelativeLayout whose background is a ripple that RippleDrawableBuilder builds from
 * the same attributes and style.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FlatPanel extends RelativeLayout {
    public FlatPanel(Context context) {
        this(context, null);
    }

    public FlatPanel(Context context, AttributeSet attrs) {
        // The -1 goes on as defStyle to both the super constructor and the ripple builder.
        this(context, attrs, -1);
    }

    public FlatPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setBackground(new RippleDrawableBuilder(context, attrs, defStyle).buildRipple());
    }
}
