/*
 * Caches bitmaps by integer key with a capacity measured in bytes, each entry weighing its
 * bitmap's byte count.
 */
package com.orange.phone.avatar;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<Integer, Bitmap> {
    BitmapLruCache(SphereSetup owner, int maxSizeBytes) {
        super(maxSizeBytes);
    }

    protected int byteSize(Integer id, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    protected int sizeOf(Integer key, Bitmap value) {
        return byteSize(key, value);
    }
}
