package com.orange.phone.multiservice;

/**
 * Resource ids of this package's attributes.
 */
public final class AttrIds {
    public static final int COLOR_ATTR = 2130903059;
    public static final int ICON_ATTR = 2130903049;
    public static final int LABEL_ATTR = 2130903050;
}
