/*
 * Provides one process-wide avatar loader. The first getInstance call builds a
 * DefaultAvatarLoader, registers it for memory and configuration callbacks, and initializes it
 * only when permissions are granted. Subclasses implement loadAvatar, and the helpers here
 * recognize placeholder URIs and drop URI fragments.
 */
package com.orange.phone.avatar;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.orange.phone.util.PermissionUtils;

public abstract class AvatarLoader implements ComponentCallbacks2 {
    private static AvatarLoader instance = null;

    static final AvatarImageSetter avatarSetter = new AvatarImageSetter();

    boolean isDefaultImageUri(Uri uri) {
        // A URI with no scheme gives null here, which equals treats as no match.
        return "defaultimage".equals(uri.getScheme());
    }

    static Uri stripFragment(Uri uri) {
        // Rebuilds the URI only when a fragment is present; otherwise it returns the argument
        // unchanged.
        if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
            Uri.Builder builder = uri.buildUpon();
            builder.encodedFragment((String) null);
            uri = builder.build();
        }
        return uri;
    }

    public abstract void loadAvatar(ImageView imageView, Uri uri, long photoId, ContactAvatar contactAvatar, AvatarOptions avatarOptions);

    protected abstract void initialize();

    private static synchronized AvatarLoader createInstance(Context context) {
        return new DefaultAvatarLoader(context);
    }

    public static synchronized AvatarLoader getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context);
            context.registerComponentCallbacks(instance);
            // initialize runs only here, once, when the instance is created; if permissions are
            // missing at that moment, a later grant does not trigger it from this method.
            if (PermissionUtils.hasPermissions(context)) {
                instance.initialize();
            }
        }
        return instance;
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }
}
