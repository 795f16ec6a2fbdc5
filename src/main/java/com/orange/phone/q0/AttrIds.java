package com.orange.phone.q0;

/**
 * Resource id constants for attributes; the values must match the generated resource table.
 */
public final class AttrIds {
    public static final int primaryAttr = 2130771981;
    public static final int secondaryAttr = 2130771982;
    public static final int tertiaryAttr = 2130771995;
}
