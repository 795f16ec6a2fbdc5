/*
 * An edit text that fits its font to its content between two bounds. The upper bound is the size
 * its style resolved to, and the lower bound comes from the resizingTextEditText attributes. It
 * refits whenever its bounds or its text change, and it applies the themed background.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.orange.phone.q0.StyleableIds;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.widget.ResizingTextEditText;

public class ThemedResizingTextEditText extends ThemedEditText {
    private final float mOriginalTextSize;
    private final float mMinTextSize;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit is run again on both size and text changes, because either one can change how
        // much text has to fit in the width.
        ResizingTextEditText.resizeText(this, mOriginalTextSize, mMinTextSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        ResizingTextEditText.resizeText(this, mOriginalTextSize, mMinTextSize);
    }

    public ThemedResizingTextEditText(Context context) {
        this(context, null);
    }
    public ThemedResizingTextEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    public ThemedResizingTextEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is read after the super constructor so that it holds the size that style and
        // attributes resolved to. It is the upper bound passed to every resize.
        mOriginalTextSize = getTextSize();
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.resizingTextEditText);
        // When the minimum text size attribute is missing, the minimum falls back to the original
        // size, so both bounds are equal.
        mMinTextSize = a.getDimension(StyleableIds.resizingTextEditTextMinTextSize, mOriginalTextSize);
        a.recycle();
        ThemeUtils.applyBackground(this, attrs);
    }
}
