/*
 * Wraps an inflated dial-pad layout. onFinishInflate runs once the children exist: it looks up the
 * digits field and delete button, nudges the star glyph, and selects the digits field when
 * accessibility is on. The getters return null until that has happened, and setInputEnabled
 * switches whether the digits field and delete button take input.
 */
package com.orange.phone.widget.dialpad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

/**
 * View that displays the dial-pad with its digits field and delete button.
 */
public class DialpadView extends LinearLayout {

    /**
     * Indexes 0 to 9 hold the key for that digit, index 10 the star key and index 11 the hash key.
     * getKeyIds hands out this same array, so a caller that writes into it changes it for every
     * later caller.
     */
    private final int[] mKeyIds = {
            R.id.dialpad_key_0,
            R.id.dialpad_key_1,
            R.id.dialpad_key_2,
            R.id.dialpad_key_3,
            R.id.dialpad_key_4,
            R.id.dialpad_key_5,
            R.id.dialpad_key_6,
            R.id.dialpad_key_7,
            R.id.dialpad_key_8,
            R.id.dialpad_key_9,
            R.id.dialpad_key_star,
            R.id.dialpad_key_hash
    };

    private ImageView mDeleteButton;
    private EditText mDigits;

    public DialpadView(Context context) {
        this(context, null);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDigits = findViewById(R.id.digits);
        mDeleteButton = findViewById(R.id.deleteButton);

        /* Shift the star key text up by half of the bottom bound of its glyph. */
        TextView txtStar = findViewById(R.id.dialpad_key_star_txt);
        Rect bounds = new Rect();
        // Only the first character is measured, so the star text must not be empty. bounds.bottom
        // is how far the glyph reaches below the baseline; for example, a bottom of 6 px moves the
        // view up by 3 px.
        txtStar.getPaint().getTextBounds(txtStar.getText().toString(), 0, 1, bounds);
        txtStar.setY(txtStar.getY() - ((float) bounds.bottom / 2));

        final AccessibilityManager accessibilityManager =
                (AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // getSystemService can return null, hence the check. The state is read only once here, so
        // turning accessibility on later does not select the field.
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            // Mark the digits field as selected when accessibility is enabled.
            mDigits.setSelected(true);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Consume all hover events.
        return true;
    }

    /**
     * @return the ids of the dialpad keys.
     */
    public int[] getKeyIds() { return mKeyIds; }

    /**
     * @return the delete button.
     */
    public ImageView getDeleteButton() { return mDeleteButton; }

    /**
     * @return the digits field.
     */
    public EditText getDigits() { return mDigits;  }

    /**
     * Views are looked up again instead of using the cached fields. A false argument removes the
     * delete button from layout (GONE rather than INVISIBLE), and the cursor is hidden whether
     * input is enabled or not.
     */
    public void setInputEnabled(boolean capabilities) {
        findViewById(R.id.deleteButton).setVisibility(capabilities?View.VISIBLE:View.GONE);
        EditText digits = findViewById(R.id.digits);
        digits.setClickable(capabilities);
        digits.setLongClickable(capabilities);
        digits.setFocusable(capabilities);
        digits.setFocusableInTouchMode(capabilities);
        digits.setCursorVisible(false);
    }
}
