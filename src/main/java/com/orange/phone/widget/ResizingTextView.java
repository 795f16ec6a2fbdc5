/*
 * A text view that finds the largest font whose text fits in 80% of its content area. It draws
 * that text centred by its pixel bounds instead of through the normal text layout. fitText runs
 * after each layout and each text change. A fitTextSize above 1 means a size was already found, so
 * later layouts skip the search until onTextChanged resets it to 1.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ResizingTextView extends AppCompatTextView {
    private int fitTextSize = 1;
    private Rect textBounds = new Rect();

    public ResizingTextView(Context context) {
        this(context, null);
    }

    public ResizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void fitText() {
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text) && this.fitTextSize <= 1) {
            // This is content height times 80 / 100 in integer math, so 120 px of content gives a
            // target of 96.
            int targetTextHeight = ((getMeasuredHeight() - getCompoundPaddingBottom()) - getCompoundPaddingTop()) * 80 / 100;
            int targetTextWidth = ((getMeasuredWidth() - getCompoundPaddingLeft()) - getCompoundPaddingRight()) * 80 / 100;
            // A height of 0 means the view isn't measured yet, and the search waits for the next
            // onLayout.
            if (targetTextHeight != 0) {
                Paint bounds = new Paint();
                Rect textBounds = new Rect();
                boolean measured = false;
                // The loop steps up one pixel at a time from 2. It stops at the first size that
                // reaches either target, at text with empty bounds such as only spaces, or once
                // the size passes 1000. The size that stops the loop is the one applied.
                while (!measured) {
                    this.fitTextSize++;
                    bounds.setTextSize((float) this.fitTextSize);
                    bounds.getTextBounds(text.toString(), 0, text.length(), textBounds);
                    int textHeight = textBounds.height();
                    int textWidth = textBounds.width();
                    if (textHeight >= targetTextHeight || textWidth >= targetTextWidth || ((textHeight == 0 && textWidth == 0) || this.fitTextSize > 1000)) {
                        measured = true;
                    }
                }
                // setTextSize asks for a new layout, and because fitTextSize is now above 1 that
                // layout does not search again.
                setTextSize(0, (float) this.fitTextSize);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        TextPaint paint = getPaint();
        paint.setColor(getTextColors().getDefaultColor());
        // The bounds are measured with the view's own paint and stored in the field, which is
        // reused on every draw.
        paint.getTextBounds(text.toString(), 0, text.length(), this.textBounds);
        // x subtracts the smaller of left and right, and y subtracts top, which is negative above
        // the baseline, so the glyph box sits in the middle of the canvas. super.onDraw is not
        // called, so the TextView's own text drawing does not run.
        canvas.drawText(text.toString(), ((canvas.getWidth() - this.textBounds.width()) / 2) - Math.min(this.textBounds.left, this.textBounds.right), ((canvas.getHeight() - this.textBounds.height()) / 2) - this.textBounds.top, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The reset comes before fitText, so new text always gets a fresh search starting at size
        // 2.
        this.fitTextSize = 1;
        fitText();
    }
}
