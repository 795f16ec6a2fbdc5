/*
 * Compound field that inflates a label, an edit text and a helper line into this LinearLayout and
 * configures them from XML attributes. The label text doubles as the edit text's hint; on the
 * first touch the hint is cleared and the label is shown in its place. Setting helper text turns
 * the label to the error color, and clearing it restores the color captured during init.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;
import com.orange.phone.q0.StyleableIds;
import com.orange.phone.util.ActivityHelper;

/**
 * Text field with a label shown on touch and a helper text line below it.
 */
public class TextInputLayout extends LinearLayout {

    private TextView hintLabel;
    private EditText editText;
    private TextView helperText;
    private int defaultHintColor;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Inflated with this as root, so the three children below are found by id inside this
        // layout.
        inflate(context, LayoutIds2.textInputLayout, this);
        hintLabel = findViewById(IdRes.label);
        editText = findViewById(IdRes.editText);
        helperText = findViewById(IdRes.helperText);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.fourthStyleable);
        // Without the attribute, the input type is TYPE_NULL.
        editText.setInputType(typedArray.getInt(StyleableIds.typeThree, InputType.TYPE_NULL));
        String text = typedArray.getString(StyleableIds.typeTwo);
        editText.setHint(text);
        hintLabel.setText(text);
        int gravity = typedArray.getInt(StyleableIds.typeOne, -1);
        if (gravity != -1) {
            editText.setGravity(gravity);
        }
        typedArray.recycle();
        // Applied after the attribute value, so the final gravity is START or END according to the
        // app's layout direction.
        editText.setGravity(ActivityHelper.isRtlLayout() ? Gravity.END : Gravity.START);
        hintLabel.setVisibility(View.GONE);
        helperText.setTextColor(getContext().getColor(ColorRes.error));
        // Captured after the label is set up so that setHelperText(null) can restore it.
        defaultHintColor = hintLabel.getCurrentTextColor();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs before the children get the event; the label then stays visible, since this class
        // never hides it again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN | ev.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            editText.setHint("");
            hintLabel.setVisibility(View.VISIBLE);
        }
        // Returning super's result lets the touch still reach the edit text.
        return super.onInterceptTouchEvent(ev);

    }

    public void setHelperText(CharSequence helperTextMessage) {
        helperText.setText(helperTextMessage);
        // Any non-null message, even an empty one, counts as an error and recolors the label.
        if (helperTextMessage != null) {
           hintLabel.setTextColor(getContext().getColor(ColorRes.error));
        } else {
           hintLabel.setTextColor(defaultHintColor);
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }
}
