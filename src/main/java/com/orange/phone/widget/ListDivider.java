/*
 * A plain View used as a divider line. Its background is filled with the ColorRes.divider colour
 * when it is constructed.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.q0.ResColor;

public class ListDivider extends View {
    public ListDivider(Context context) {
        this(context, null);
    }

    public ListDivider(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ListDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public ListDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Whatever defStyleRes is passed in, ResColor.listDivider goes to the super constructor,
        // so every constructor ends up with that style.
        super(context, attrs, defStyleAttr, ResColor.listDivider);
        setBackgroundColor(context.getColor(ColorRes.divider));
    }
}
