/*
 * Holds the resource id of the colour used as the sphere tint fallback.
 */
package com.orange.phone.sphere;

import com.orange.labs.dialler.R;

public final class ColorRes {
    public static final int tintColor = R.color.sphereColor;
}
