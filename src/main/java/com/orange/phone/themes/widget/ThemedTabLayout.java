package com.orange.phone.themes.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.orange.phone.q0.ColorRes;
import com.orange.phone.util.ThemeUtils;

/**
 * TabLayout whose text and indicator colours come from the layout attributes when given, and from
 * the theme otherwise.
 */
public class ThemedTabLayout extends TabLayout {
    public ThemedTabLayout(Context context) {
        this(context, null);
    }
    public ThemedTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * attrsId is passed to super as the default style attribute.
     */
    public ThemedTabLayout(Context context, AttributeSet attrs, int attrsId) {
        super(context, attrs, attrsId);
        int attrTextColor;
        int attrTextColorSelected;
        int attrTabIndicatorColor;
        // get the resource ids of the attributes 'tabTextColor', 'tabSelectedTextColor' and 'tabIndicatorColor' of the layout
        attrTextColor = attrs != null
                ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "tabTextColor", -1) : -1;
        // Each value is -1 when attrs is null or the attribute is missing or not a resource
        // reference.
        attrTextColorSelected = attrs != null
                ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "tabSelectedTextColor", -1) : -1;
        attrTabIndicatorColor = attrs != null
                ? attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "tabIndicatorColor", -1) : -1;
        // set the tabs color to 'tabTextColor' value if exists, else set it to the default tab text color
        if (attrTextColor != -1 && attrTextColorSelected != -1) {
            setTabTextColors(getContext().getColor(attrTextColor), getContext().getColor(attrTextColorSelected));
        } else {
            // Selected and unselected tabs use the same colour here, so selection is not shown by
            // text colour.
            setTabTextColors(getContext().getColor(ColorRes.tabTextColor), getContext().getColor(ColorRes.tabTextColor));
        }
        // set the tab indicator color
        if (attrTabIndicatorColor != -1) {
            setSelectedTabIndicatorColor(getContext().getColor(attrTabIndicatorColor));
        }
        ThemeUtils.applyBackground(this, attrs);
    }
}
