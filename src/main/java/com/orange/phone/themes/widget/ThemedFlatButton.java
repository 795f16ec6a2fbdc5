/*
 * A flat button that reapplies the layout's text colour and background through ThemeUtils once the
 * superclass has inflated it. The one-argument constructor has no attributes to work from, so it
 * does neither.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.orange.phone.util.ThemeUtils;
import com.orange.phone.widget.FlatButton;

public class ThemedFlatButton extends FlatButton {

    public ThemedFlatButton(Context context) {
        super(context);
    }

    public ThemedFlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeUtils.applyTextColor(this,attrs);
        ThemeUtils.applyBackground(this, attrs);
    }

    public ThemedFlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeUtils.applyTextColor(this,attrs);
        ThemeUtils.applyBackground(this, attrs);
    }
}
