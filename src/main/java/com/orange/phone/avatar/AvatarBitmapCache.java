/*
 * Holds bitmaps in an LRU cache whose capacity is a byte budget, because each entry weighs its
 * bitmap's byte count; every removal is passed to an overridable hook that currently does nothing.
 */
package com.orange.phone.avatar;

import android.graphics.Bitmap;
import android.util.LruCache;

class AvatarBitmapCache extends LruCache<Object, Bitmap> {
    AvatarBitmapCache(DefaultAvatarLoader owner, int maxSize) {
        super(maxSize);
    }

    protected int getItemSize(Object key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    protected void onEntryEvicted(boolean evicted, Object key, Bitmap oldBitmap, Bitmap newBitmap) {
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
        onEntryEvicted(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(Object key, Bitmap value) {
        return getItemSize(key, value);
    }
}
