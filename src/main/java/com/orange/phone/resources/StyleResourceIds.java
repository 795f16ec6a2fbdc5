package com.orange.phone.resources;

/**
 * Android style resource ids referenced by ordinal-style names.
 */
public final class StyleResourceIds {

    public static final int styleIdFirst = 2131951890;

    public static final int styleIdSecond = 2131951926;

    public static final int styleIdThird = 2131951930;
}
