package com.orange.phone.resources;

/**
 * Android resource ids for colors, kept as constants so code can refer to them without the
 * generated R class.
 */
public final class ColorResourceIds {

    public static final int colorIdPrimary = 2131623944;

    public static final int colorIdSecondary = 2131623945;
}
