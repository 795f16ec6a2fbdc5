/*
 * An edit text that tints its underline background, selection highlight, cursor handles, text and
 * hint from theme colours. As focus comes and goes, it switches the underline between the
 * input-line colour and the primary colour. setColor applies the unfocused look at construction,
 * and the focus listener keeps the underline in step afterwards; ThemeUtils then handles the
 * background attribute.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.orange.phone.res.ThemeColors;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.widget.ClipboardEditText;

public class ThemedEditText extends ClipboardEditText {

    public ThemedEditText(Context context) {
        this(context, null);
    }

    private void setColor(AttributeSet attrs) {
        Drawable background = getBackground();
        if (background != null) {
            background.mutate().setTint(getContext().getColor(ThemeColors.inputLine));
        }
        // The selection highlight uses a translucent version of the highlight colour, while the
        // handles get the opaque colour.
        setHighlightColor(ThemeUtils.getTranslucentColor(getContext(), ThemeColors.highlight));
        ThemeUtils.tintEditTextHandles(this, getContext().getColor(ThemeColors.highlight));
        ThemeUtils.applyTextColor(this,attrs);
    }

    private void setFocusChangeListener() {
        // A view holds one focus listener, so this replaces any set earlier, and a later
        // setOnFocusChangeListener call would remove the underline switching.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable background = getBackground();
                if (background == null) {
                    // Like setColor, nothing to tint without a background.
                    return;
                }
                if (hasFocus) {
                    background.mutate().setTint(getContext().getColor(ThemeColors.primary));
                } else {
                    background.mutate().setTint(getContext().getColor(ThemeColors.inputLine));
                }
            }
        });
    }

    public ThemedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ThemedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(attrs);
        setFocusChangeListener();
        ThemeUtils.applyHintColor(this, attrs);
        ThemeUtils.applyBackground(this, attrs);
    }
}
