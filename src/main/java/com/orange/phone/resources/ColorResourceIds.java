package com.orange.phone.resources;

/**
 * Android menu resource ids of the second number settings, kept as constants so code can refer to
 * them without the generated R class. The values are pinned in res/values/public.xml.
 */
public final class ColorResourceIds {

    public static final int aliasDebugMenu = 2131623944;

    public static final int aliasMenu = 2131623945;
}
