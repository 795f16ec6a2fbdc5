/*
 * An image view whose requestLayout only marks itself with forceLayout and does not call the super
 * method. Changes such as a new image therefore do not ask the parents for a new layout pass.
 */
package com.orange.phone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LayoutSuppressingImageView extends AppCompatImageView {
    public LayoutSuppressingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint({"MissingSuperCall"})
    public void requestLayout() {
        forceLayout();
    }
}
