/*
 * Holds one cached image's raw bytes and size, marked ready as soon as it is built; ready is
 * volatile so other threads see its writes.
 */
package com.orange.phone.avatar;

import android.graphics.Bitmap;

import java.lang.ref.Reference;

class CachedImageData {
    Bitmap bitmap;

    final byte[] data;

    int flags;

    Reference reference;

    final int size;

    volatile boolean ready;

    public CachedImageData(byte[] data, int size) {
        this.data = data;
        this.ready = true;
        this.size = size;
    }
}
