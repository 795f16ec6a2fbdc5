/*
 * A list view that tints its overscroll edge glow with the theme's primary colour and exposes its
 * vertical scroll offset through ScrollOffsetSource. The one- and two-argument constructors both
 * default to the platform list view style.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.scroll.ScrollOffsetSource;
import com.orange.phone.util.ThemeUtils;

public class ThemedListView extends ListView implements ScrollOffsetSource {

    public ThemedListView(Context context) {
        this(context, null, android.R.attr.listViewStyle);
    }

    private void setColor(int id) {
        ThemeUtils.tintListEdgeEffect(this, id);
    }

    @Override
    public int getVerticalScrollOffset() {
        // computeVerticalScrollOffset is protected in View, so this public wrapper is how
        // scroll-offset consumers can read it.
        return super.computeVerticalScrollOffset();
    }

    public ThemedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ThemedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(ThemeColors.primary);
        ThemeUtils.applyBackground(this, attrs);
    }
}
