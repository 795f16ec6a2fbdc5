/*
 * Draws a contact avatar as the base class's circle with an optional letter on top. fillPaint
 * colours the circle and overlayPaint the letter, and each draw call sizes and centres the text
 * from the current bounds.
 */
package com.orange.phone.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A filled circle with one letter centred on it. A null letter draws the circle alone.
 */
public class LetterAvatarDrawable extends BaseAvatarDrawable {
    private final String letter;

    /**
     * Reused on every draw call to measure the letter without allocating.
     */
    private final Rect textBounds = new Rect();

    public LetterAvatarDrawable(Context context, String letter, int color, int letterColor) {
        super(context);
        this.letter = letter;
        this.fillPaint.setColor(color);
        this.overlayPaint.setAntiAlias(true);
        this.overlayPaint.setColor(letterColor);
        this.overlayPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The letter is half the circle's diameter high, centred on its glyph bounds.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (!isVisible() || bounds.isEmpty()) {
            return;
        }
        drawCircularAvatar(canvas, bounds);
        if (letter != null && !letter.isEmpty()) {
            // For example, bounds of 120x80 give a text size of 40.
            overlayPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2.0f);
            overlayPaint.getTextBounds(letter, 0, letter.length(), textBounds);
            // getTextBounds is relative to the baseline, so exactCenterY is negative, and
            // subtracting it lowers the baseline until the glyph's middle sits on the centre. For
            // example, glyph bounds from -28 to 0 put the baseline 14 px below centerY.
            canvas.drawText(letter, bounds.centerX(), bounds.centerY() - textBounds.exactCenterY(), overlayPaint);
        }
    }
}
