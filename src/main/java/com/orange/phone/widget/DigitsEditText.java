/*
 * Edit field for dialled digits that keeps the soft keyboard away. Suggestions are turned off and
 * focus does not open the keyboard. After every focus change or touch, the keyboard is hidden if
 * it is active for this view.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.orange.phone.q0.LayoutIds;

/**
 * Specific class for EditText that show dialing number
 */
public class DigitsEditText extends ResizingTextEditText {

    public DigitsEditText(Context context) {
        this(context, null);
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        this(context, attrs, LayoutIds.mainLayout);
    }

    public DigitsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Adds the no-suggestions flag to the existing input type instead of replacing it.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setShowSoftInputOnFocus(false);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active for this view, so another
        // field's keyboard is left alone.
        if (imm != null && imm.isActive(view)) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onFocusChanged (boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hideKeyboard(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is handled first so cursor placement still works, then any keyboard is closed.
        boolean result = super.onTouchEvent(event);
        hideKeyboard(getContext(), this);
        return result;
    }
}
