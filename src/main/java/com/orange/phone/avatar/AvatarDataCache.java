/*
 * Caches image data records in an LRU map sized by their raw byte arrays, so capacity is a byte
 * budget; every removal is passed to an empty hook.
 */
package com.orange.phone.avatar;

import android.util.LruCache;

class AvatarDataCache extends LruCache<Object, CachedImageData> {
    AvatarDataCache(DefaultAvatarLoader owner, int maxSize) {
        super(maxSize);
    }

    protected int getItemSize(Object key, CachedImageData data) {
        // A record without data weighs zero and so never pushes others out, while a 4096-byte
        // array counts as 4096.
        if (data.data != null) {
            return data.data.length;
        }
        return 0;
    }

    protected void onEntryEvicted(boolean evicted, Object key, CachedImageData oldData, CachedImageData newData) {
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, CachedImageData oldValue, CachedImageData newValue) {
        onEntryEvicted(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(Object key, CachedImageData value) {
        return getItemSize(key, value);
    }
}
