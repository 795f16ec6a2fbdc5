package shared.ui.graphics.bitmap.util;

import android.graphics.Bitmap;

/**
 * Scales bitmaps (avatars, emergency icons) to the size they are drawn at.
 */
public final class BitmapScaler {

    private BitmapScaler() {
    }

    /** The bitmap itself when it already has that size, else a filtered copy at that size. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
