/*
 * Loads contact photos into image views in two phases. loadAvatar first shows a drawn avatar or a
 * cached bitmap on the calling thread. If a worker thread exists, it then posts loadBitmap to that
 * thread and posts the result back to the main thread. loadBitmap reads the bytes for a key
 * through readUri or readPhotoRow, decodes and scales them, and fills both caches. The view's tag
 * holds the key being loaded, which is how late results are matched to their row. initialize must
 * run before any photo is fetched, and onTrimMemory empties or shrinks the caches under memory
 * pressure.
 */
package com.orange.phone.avatar;

import android.content.ComponentCallbacks2;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.orange.phone.sphere.SphereManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the avatar of a ContactAvatar at once, then replaces it with the contact's photo, read
 * off the main thread from its photo Uri or photo id and kept in two caches: the raw bytes and the
 * decoded bitmaps.
 */
class DefaultAvatarLoader extends AvatarLoader {
    /**
     * Both caches are created with the same limit; onTrimMemory may later halve the bitmap
     * cache's.
     */
    private static final int BITMAP_CACHE_BYTES = 1769472;

    private static final int DATA_CACHE_BYTES = 1769472;

    private final Context context;

    private final AvatarBitmapCache bitmapCache;

    private final AvatarDataCache dataCache;

    /**
     * Results come back through this handler because views may only be changed on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until initialize runs, and guarded by this object's lock because initialize and
     * loadAvatar may run on different threads.
     */
    private Handler workerHandler;

    DefaultAvatarLoader(Context context) {
        // The application context is kept when there is one, so the long-lived loader does not
        // hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.bitmapCache = new AvatarBitmapCache(this, BITMAP_CACHE_BYTES);
        this.dataCache = new AvatarDataCache(this, DATA_CACHE_BYTES);
    }

    /**
     * Starts the thread that reads photos; without it only the drawn avatars show.
     */
    @Override
    protected synchronized void initialize() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("AvatarLoader");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
    }

    @Override
    public void loadAvatar(final ImageView imageView, Uri uri, final long photoId, ContactAvatar contactAvatar, final AvatarOptions avatarOptions) {
        if (imageView == null) {
            return;
        }
        final Context viewContext = imageView.getContext();
        // Disabled avatars clear the tag, so any load still running for this view is dropped when
        // it completes.
        if (avatarOptions != null && !avatarOptions.enabled) {
            imageView.setTag(null);
            avatarSetter.setDefaultAvatar(imageView);
            return;
        }
        // With no ContactAvatar a placeholder is drawn; otherwise the drawable is built from the
        // avatar and SphereManager's getId2 value.
        Drawable avatar = contactAvatar == null
                ? SphereSetup.getInstance(viewContext).getPlaceholderDrawable(viewContext)
                : SphereSetup.getInstance(viewContext).getDrawable(viewContext, contactAvatar, SphereManager.getInstance().getId2());
        // A photo Uri counts only when it is not the default image Uri, and it wins over the photo
        // id. For example, a default Uri with photoId 12 loads row 12, while a null Uri with
        // photoId 0 shows only the drawn avatar.
        boolean hasPhotoUri = uri != null && !isDefaultImageUri(uri);
        if (!hasPhotoUri && photoId <= 0) {
            imageView.setTag(null);
            imageView.setImageDrawable(avatar);
            return;
        }
        // The key is stripFragment(uri) for photo Uris or the boxed photo id; loadBitmap relies on
        // the key's type to choose how to read.
        final Object key = hasPhotoUri ? stripFragment(uri) : Long.valueOf(photoId);
        Bitmap cached = bitmapCache.get(key);
        // A cache hit is shown at once and still sets the tag, so an earlier load for this view no
        // longer matches and is discarded.
        if (cached != null) {
            imageView.setTag(key);
            imageView.setImageDrawable(new BitmapAvatarDrawable(viewContext, cached, 0));
            return;
        }
        // The drawn avatar stays up while the photo loads. The tag is set before posting so the
        // result can be checked against it.
        imageView.setImageDrawable(avatar);
        imageView.setTag(key);
        Handler worker;
        // Read under the lock that initialize takes; without a worker no photo is fetched and the
        // drawn avatar stays.
        synchronized (this) {
            worker = workerHandler;
        }
        if (worker == null) {
            return;
        }
        // A size of 0 means the decoded bitmap keeps its own dimensions.
        final int size = avatarOptions == null ? 0 : avatarOptions.size;
        worker.post(() -> {
            final Bitmap bitmap = loadBitmap(key, size);
            if (bitmap == null) {
                return;
            }
            mainHandler.post(() -> {
                // The row may have been bound to another contact meanwhile.
                if (key.equals(imageView.getTag())) {
                    imageView.setImageDrawable(new BitmapAvatarDrawable(viewContext, bitmap, 0));
                }
            });
        });
    }

    private Bitmap loadBitmap(Object key, int size) {
        // Bytes are read once per key while the data cache keeps the entry. A failed read is
        // stored too, with null bytes, so later calls return null without reading again.
        CachedImageData data = dataCache.get(key);
        if (data == null) {
            byte[] bytes = key instanceof Uri ? readUri((Uri) key) : readPhotoRow((Long) key);
            data = new CachedImageData(bytes, size);
            dataCache.put(key, data);
        }
        if (data.data == null) {
            return null;
        }
        // Decoding happens once per entry. When size is set and either side differs, the bitmap is
        // scaled to a size-by-size square without keeping the aspect ratio; for example, 200x150
        // with size 96 becomes 96x96.
        if (data.bitmap == null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data.data, 0, data.data.length);
            if (bitmap != null && size > 0 && (bitmap.getWidth() != size || bitmap.getHeight() != size)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            }
            data.bitmap = bitmap;
        }
        // The bitmap cache is refilled from the data entry, so a bitmap evicted from it comes back
        // without being decoded again.
        if (data.bitmap != null) {
            bitmapCache.put(key, data.bitmap);
        }
        return data.bitmap;
    }

    private byte[] readUri(Uri uri) {
        // Any IOException or RuntimeException, or a provider that returns no stream, gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            // Copies in 16 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private byte[] readPhotoRow(long photoId) {
        // The photo id is a row of the contacts Data table, and the image bytes sit in its
        // Photo.PHOTO column.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } catch (RuntimeException e) {
            // No contacts permission or no provider: the drawn avatar stays.
        }
        return null;
    }

    @Override
    public void onTrimMemory(int level) {
        // MODERATE and above empty both caches. From BACKGROUND up to MODERATE, only the bitmap
        // cache is halved and the raw bytes are kept, since they can be decoded again.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            bitmapCache.evictAll();
            dataCache.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            bitmapCache.trimToSize(bitmapCache.maxSize() / 2);
        }
    }
}
