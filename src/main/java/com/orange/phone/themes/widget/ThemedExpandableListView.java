/*
 * An expandable list view whose overscroll edge glow is tinted with the theme's primary colour;
 * afterwards ThemeUtils.applyBackground handles the layout's background attribute. Every
 * constructor ends in the three-argument one, which defaults to the platform expandable list
 * style.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.util.ThemeUtils;

public class ThemedExpandableListView extends ExpandableListView {

    public ThemedExpandableListView(Context context) {
        this(context, null);
    }

    private void setColor(int id) {
        ThemeUtils.tintListEdgeEffect(this, id);
    }

    public ThemedExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public ThemedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(ThemeColors.primary);
        ThemeUtils.applyBackground(this, attrs);
    }
}
