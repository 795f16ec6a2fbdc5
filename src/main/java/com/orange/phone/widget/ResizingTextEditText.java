/*
 * An edit text that shrinks its font to fit its width and checks again on every size change and
 * text change. The size it was created with is the upper bound. The minimum comes from styled
 * attributes and defaults to that same size, so no shrinking happens unless a minimum is set. The
 * static resizeText does the work and accepts any TextView.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.orange.phone.q0.LayoutIds;
import com.orange.phone.q0.StyleableIds;

public class ResizingTextEditText extends AppCompatEditText {
    /**
     * Field initialisers run after the super constructor returns, so this captures the size that
     * the style and attributes produced.
     */
    private final float defaultTextSize = getTextSize();
    private final float minTextSize;

    public ResizingTextEditText(Context context) {
        this(context, null);
    }

    public ResizingTextEditText(Context context, AttributeSet attrs) {
        this(context, attrs, LayoutIds.mainLayout);
    }

    public ResizingTextEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.resizingTextEditText);
        this.minTextSize = a.getDimension(StyleableIds.resizingTextEditTextMinTextSize, this.defaultTextSize);
        a.recycle();
    }

    public static void resizeText(TextView textView, float defaultSize, float minSize) {
        Paint paint = textView.getPaint();
        int width = textView.getWidth();
        // A width of 0 means the view isn't laid out yet, so nothing changes; onSizeChanged calls
        // this again once a width exists.
        if (width != 0) {
            // The size is reset to the default first, so the text can grow back after being
            // shortened, and the paint measures at that size.
            textView.setTextSize(0, defaultSize);
            String text = textView.getText().toString();
            if (text.length() != 0) {
                float textWidth = paint.measureText(text);
                // Half an average character width is added as a margin. With width 300 and 10
                // characters measuring 400, scale is 300 / (400 + 20), about 0.714, so size 40
                // becomes about 28.6 unless minSize is larger.
                float scale = ((float) width) / (textWidth + (textWidth / ((float) text.length())) / 2.0f);
                // A scale above 1 keeps the default size, so the font never grows past it.
                if (scale <= 1.0f) {
                    textView.setTextSize(0, Math.max(minSize, scale * defaultSize));
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(this, this.defaultTextSize, this.minTextSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        resizeText(this, this.defaultTextSize, this.minTextSize);
    }
}
