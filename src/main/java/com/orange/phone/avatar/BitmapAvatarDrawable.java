/*
 * Draws a colored circle and then stretches an optional bitmap over the whole bounds, using the
 * same fill paint so alpha and color filters affect both.
 */
package com.orange.phone.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapAvatarDrawable extends BaseAvatarDrawable {
    private Bitmap bitmap;

    public BitmapAvatarDrawable(Context context, Bitmap bitmap, int color) {
        super(context);
        this.fillPaint.setColor(color);
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Nothing is drawn while hidden or when the bounds are empty; a null bitmap leaves only
        // the circle.
        if (isVisible() && !bounds.isEmpty()) {
            super.drawCircularAvatar(canvas, bounds);
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()), bounds, this.fillPaint);
            }
        }
    }
}
