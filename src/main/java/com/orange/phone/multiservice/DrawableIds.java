/*
 * Drawable resource ids kept as fixed int constants.
 */
package com.orange.phone.multiservice;

public final class DrawableIds {
    public static final int BUTTON_ICON = 2131231208;
    public static final int HEADER_ICON = 2131231219;
}
