/*
 * Holds one fixed integer constant, defaultDrawable, for reuse elsewhere.
 */
package com.orange.phone.q0;

public final class DrawableIds {
    public static final int defaultDrawable = 2131296259;
}
