/*
 * Style resource id kept as a fixed int constant.
 */
package com.orange.phone.multiservice;

public final class StyleIds {
    public static final int TOOLBAR_STYLE = 2131820544;
}
