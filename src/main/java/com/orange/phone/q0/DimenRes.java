/*
 * Re-exports three R.dimen ids; get their pixel sizes through Resources.getDimensionPixelSize or
 * getDimension, since the ints themselves are ids.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

/**
 * Dimensions of avatars, the action bar and ripples.
 */
public final class DimenRes {
    public static final int actionBarElevation = R.dimen.actionBarElevation;
    public static final int avatarSize = R.dimen.avatarSize;
    public static final int strokeWidth = R.dimen.strokeWidth;
}
