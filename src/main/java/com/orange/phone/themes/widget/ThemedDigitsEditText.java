/*
 * A digit entry field that keeps the soft keyboard hidden. Soft input on focus is disabled and
 * suggestions are turned off. After every focus change and every touch event, the keyboard is
 * hidden again through DigitsEditText.hideKeyboard. It builds on ThemedResizingTextEditText.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.orange.phone.util.ThemeUtils;
import com.orange.phone.widget.DigitsEditText;

public class ThemedDigitsEditText extends ThemedResizingTextEditText {

    public ThemedDigitsEditText(Context context) {
        this(context, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        DigitsEditText.hideKeyboard(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the touch first so its behaviour and return value are kept; the
        // keyboard is hidden afterwards.
        boolean ret = super.onTouchEvent(event);
        DigitsEditText.hideKeyboard(getContext(), this);
        return ret;
    }

    public ThemedDigitsEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ThemedDigitsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The flag is OR-ed into the existing input type so the class set by the layout or style
        // is kept.
        int ic = getInputType();
        ic |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        setInputType(ic);
        setShowSoftInputOnFocus(false);
        ThemeUtils.applyBackground(this, attrs);
    }
}
