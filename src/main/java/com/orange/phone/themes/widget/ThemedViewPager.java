package com.orange.phone.themes.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.util.ThemeUtils;

public class ThemedViewPager extends ViewPager {
    public ThemedViewPager(Context context) {
        this(context, null);
    }
    public ThemedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The edge effect is tinted once, here at construction, rather than on each drag as in the
        // recycler view.
        setColor(ColorRes.primaryColor);
        ThemeUtils.applyBackground(this, attrs);
    }

    private void setColor(final int color) {
        ThemeUtils.tintPagerEdgeEffect(ThemedViewPager.this, color);
    }
}
