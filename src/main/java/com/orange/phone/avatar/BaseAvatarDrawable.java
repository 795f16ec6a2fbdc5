/*
 * Base for circular avatar drawables. It prepares a smoothed fill paint and an invisible stroke
 * paint, draws a filled circle inscribed in the bounds, and applies alpha and color filters to all
 * three paints together.
 */
package com.orange.phone.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

abstract class BaseAvatarDrawable extends Drawable {
    final Paint fillPaint = new Paint();

    final Paint strokePaint = new Paint();

    final Paint overlayPaint = new Paint();

    BaseAvatarDrawable(Context context) {
        this.fillPaint.setFilterBitmap(true);
        this.fillPaint.setDither(true);
        this.fillPaint.setAntiAlias(true);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(context.getColor(android.R.color.transparent));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // A zero width strokes a one-pixel hairline, which the transparent color keeps invisible.
        this.strokePaint.setStrokeWidth(0.0f);
    }

    void drawCircularAvatar(Canvas canvas, Rect bounds) {
        // The diameter is the shorter side, so 100x80 bounds give a circle of radius 40 centered
        // in them; the stroke is drawn over the fill.
        int size = Math.min(bounds.width(), bounds.height());
        canvas.drawCircle((float) bounds.centerX(), (float) bounds.centerY(), ((float) size) / 2.0f, this.fillPaint);
        canvas.drawCircle((float) bounds.centerX(), (float) bounds.centerY(), ((float) size) / 2.0f, this.strokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.fillPaint.setAlpha(alpha);
        this.strokePaint.setAlpha(alpha);
        this.overlayPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.fillPaint.setColorFilter(cf);
        this.strokePaint.setColorFilter(cf);
        this.overlayPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return -1;
    }
}
