package com.orange.phone.multiservice;

/**
 * Resource ids of the string arrays read with this package's operator and emergency checks; the
 * values are pinned in res/values/public.xml.
 */
public final class AttrIds {
    public static final int mccListRcs = 2130903059;
    public static final int ICON_ATTR = 2130903049;
    public static final int mccList = 2130903050;
}
