/*
 * Exposes the close icon's drawable id from the app's generated resources.
 */
package com.dorbevex.android;

import com.orange.labs.dialler.R;

/**
 * Images of the SDK.
 */
public final class DrawableIds {

    public static final int closeIcon = R.drawable.norlenor_close;

    private DrawableIds() {
    }
}
